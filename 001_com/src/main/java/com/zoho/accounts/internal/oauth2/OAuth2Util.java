package com.zoho.accounts.internal.oauth2;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.User;
import com.adventnet.iam.DirectoryUtil;
import com.adventnet.iam.LDAPClient;
import com.zoho.accounts.internal.oauth2.authdomain.ThirdPartyOAuthAppAccessPolicy;
import com.zoho.accounts.internal.oauth2.authdomain.TrustedOAuthAppAccessPolicy;
import com.adventnet.iam.security.LRUCacheMap;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResource.OAuthClientURI;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthException.OAuthErrorCode;
import com.zoho.accounts.internal.OAuthParams;
import com.zoho.accounts.internal.OAuthResponse;
import com.zoho.accounts.internal.ScopeDetails;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.messaging.RedisMessageHandle;
import com.zoho.resource.RedisMessageProto;
import com.zoho.resource.ResourceException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;
import static com.zoho.accounts.internal.OAuthException.OAuthErrorCode.general_error;
import static com.zoho.accounts.internal.OAuthException.OAuthErrorCode.invalid_client;
import static com.zoho.accounts.internal.OAuthException.OAuthErrorCode.invalid_code;
import static com.zoho.accounts.internal.OAuthException.OAuthErrorCode.invalid_grant;
import static com.zoho.accounts.internal.OAuthException.OAuthErrorCode.invalid_redirect_uri;
import static com.zoho.accounts.internal.OAuthException.OAuthErrorCode.restricted_scope;
import static com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType;
import static com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType.isExternalClinetType;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken.ZIDType;
import com.adventnet.iam.OAuthTokenManager.OAuthScopeOperation;
import com.adventnet.iam.Ticket;
import com.zoho.accounts.OAuthResource.OAuthGrantTokenURI;
import com.zoho.accounts.OAuthResource.RESOURCE;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes;
import com.zoho.accounts.internal.oauth2.OAuthGrantTokenInfo.OAuthGrantTokenKeys;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthAccessGrantType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthAccessType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthAuditOpeation;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthInternalScope;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthTokenType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthRequestType;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.logs.LogsThreadLocal;
import com.zoho.iam2.rest.ServiceOrgUtil;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import static com.adventnet.iam.internal.Util.USERAPI;
import static com.adventnet.iam.internal.Util.oAuthInternalAPI;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.zoho.BeanProxy;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.AccountType;
import com.zoho.accounts.OAuthResource.OAuthAccessTokenURI;
import com.zoho.accounts.OAuthResource.OAuthRefreshTokenURI;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthClientPropertiesConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthRefreshTokenStatus;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.resource.util.ThreadLocalObjects;
import com.adventnet.iam.ManagedDeviceDetails;
import com.adventnet.iam.ManagedDeviceDetails.ManagedDeviceRestrictedType;
import com.adventnet.iam.Service;
import com.adventnet.iam.api.internal.OIDCJWTCreator;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.AccountsConstants.ClientWhiteListedType;
import com.zoho.accounts.AccountsConstants.DeviceVerificationMode;
import com.zoho.accounts.AccountsConstants.OAuthClientCategory;
import com.zoho.accounts.AccountsConstants.TokenType;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenKey;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthTokenRevokeReason;
import com.zoho.accounts.internal.util.OIDCConstants;
import com.zoho.accounts.internal.util.OIDCConstants.DiscoveryEnum;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.util.RESTUtil;
import java.util.HashMap;
import org.json.JSONArray;
import com.adventnet.iam.OAuthTokenManager;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes;
import com.zoho.accounts.actions.oauth2.OAuthMobileSSOUtil;
import com.zoho.accounts.internal.signin.SigninUtil;
import java.util.BitSet;
import java.util.StringJoiner;
import java.util.Map.Entry;
import javax.servlet.http.HttpServletRequest;
import com.adventnet.iam.api.internal.OAuthJWTCreator;
import com.zoho.accounts.internal.util.OIDCConstants.OIDCServiceBasedConfs;
import com.zoho.accounts.mail.MailUtil.Generator;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.OAuthResourceProto.OAuthMobileUserDevice;
import com.zoho.accounts.actions.oauth2.OAuthMobileSSOUtil.MobileDeviceDetails;
import com.zoho.accounts.internal.oauth2.verifyinstall.OAuthVerifyInstallUtil;
import com.zoho.resource.CodecUtil;
import com.adventnet.iam.OIDCAppVO;
import com.zoho.resource.Criteria;
import com.zoho.resource.Criteria.Comparator;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto.OAuthTokenUsage;
import com.zoho.accounts.AccountsProto.Account.User.OAuthAccessGrant;
import com.zoho.accounts.OAuthResourceProto.OAuthKeys;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.internal.AccountsService.Space;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.oauth2.OAuthGrantTokenInfo.PKCEVerifierType;
import com.zoho.data.DBUtil;
import com.zoho.resource.util.logs.LogsRequestThreadlocal;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import javax.crypto.Cipher;
import static com.adventnet.iam.IAMException.IAMErrorCode.Z101;
import com.zoho.accounts.AccountsConstants.PushDeviceType;
import com.zoho.accounts.AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes;
import com.zoho.accounts.OAuthResource.OAuthDeviceTokenURI;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.adventnet.iam.CryptoUtil;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.AccountsProto.Account.User.UserDevice;
import com.zoho.accounts.AccountsProto.Account.User.UserOAuthApps;
import com.zoho.accounts.OAuthResource.OAuthMobileUserDeviceSubClientsURI;
import com.zoho.accounts.OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients;
import com.zoho.accounts.actions.oauth2.OAuthMobileAction;
import com.zoho.resource.URI;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.AccountsProto.Account.Policy;
import com.zoho.resource.util.RESTConstants.HTTPHeader;
import com.zoho.accounts.Accounts.OAuthAccessGrantURI;
import com.zoho.accounts.OAuthResource.OAuthMobileUserDeviceClientsURI;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthRestrictedType;
import com.zoho.accounts.internal.util.AccountsInternalConst.ScopeType;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.representation.ResourceObject;
import org.apache.commons.lang3.StringUtils;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.security.RequestConstants;
import com.zoho.accounts.Accounts.DigestURI;
import com.zoho.accounts.AccountsProto.Account.Digest;
import com.zoho.accounts.SystemResourceProto.DCLocation;
import com.zoho.accounts.mail.SendMail;
import com.zoho.resource.util.RESTConstants;
import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import com.adventnet.iam.OAuthClientAccessIp;
import com.adventnet.iam.security.IPUtil;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.ClientAccessIp;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthRedirectType;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import java.security.InvalidKeyException;
import java.util.Base64;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IPRange;
import com.adventnet.iam.OAuthClientVO;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.api.internal.JWPrivateKey;
import com.zoho.accounts.Algorithm;
import com.zoho.accounts.DecodedJWT;
import com.zoho.accounts.DefaultJWTVerifier;
import com.zoho.accounts.JWT;
import com.zoho.accounts.JWTConstants;
import com.zoho.accounts.JWTCreator;
import com.zoho.accounts.RSAlgorithm;

public class OAuth2Util {

	static final Logger LOGGER = Logger.getLogger(OAuth2Util.class.getName());
	
	public static final String TOKEN_NAME = "Token";
	public static final String VERIFY_CODE = "VCode";
	public static final String ENCRYPTION_KEY_NAME = "M_PRIVATE_KEY";
	public static final String REFRESH_TOKEN_SCOPES = "REFRESH_TOKEN_SCOPES";
	public static final String LAUNCH_CONTEXT_PARAM = "l_p";
	public static final String IS_PKCE_EXCHANGE_TOKEN = "pkce_exge";
	public static final String DEFAULT_ALGORITHM = "RS256";
	public static final long JWT_EXPIRY_TIME = 2880L;
	/**
	 * Expiries in this group are in milliseconds: 2 min = 120000, 60 min = 3600000, 5 min =
	 * 300000, and 24 h = 86400000 for the auth-to-OAuth value.
	 */
	public static final long GRANT_TOKEN_EXPIRY = 1000 * 60 * 2L;
	public static final long ACCESS_TOKEN_EXPIRY = 1000 * 60 * 60L;
	public static final long DEVICE_TOKEN_EXPIRY = 1000 * 60 * 5L;
	public static final long TMP_TOKEN_EXPIRY = 1000 * 60 * 5L;
    public static final long AUTHTOOAUTH_EXPIRY = 1000 * 60 * 60 * 24L;
    public static final long AUTHTOOAUTH_FAILURE_LIMIT = 20L;
    public static final long AUTHTOOAUTH_COUNT_LOCK_DURAION = 1000 * 60 * 60L; 
    public static final long AUTHTOOAUTH_LIMIT_EXCEED_LOCK_DURAION = 1000 * 60 * 60L;
    public static final String ALLOWED_SERVICES = "allowed.services";
    public static final String SECRET_KEY = "mobile_secret_key";
    public static final String DEVICE_INFO = "mobile_device_name";
    private static final String CONFIRMATION_CODE = "confirmation_code_count";
    public static final String HANDSHAKE_ID = "handshake.id";
    public static final String SS0_ENABLE_TOKEN = "SS0_ENABLE_TOKEN";
    private static LRUCacheMap<String, Integer> oauthrpm = null;
    
    public static synchronized  void initOAuthRPM(){
    	
    	// Size and eviction count come from configuration. Rebuilding the map drops every cached
    	// RPM.
    	oauthrpm = new LRUCacheMap<String, Integer>((Integer)AccountsConfiguration.OAUTH_RPM_INJVM_SIZE.getValue(),(Integer)AccountsConfiguration.OAUTH_RPM_EVICT_COUNT.getValue(),1,TimeUnit.DAYS);  
    }
    public static int getOAuthRPM(String clientID){
    	
    	if(oauthrpm==null) {
    		initOAuthRPM();
    	}
    	// A client with no cached entry reports 0.
    	return oauthrpm.containsKey(clientID)?oauthrpm.get(clientID):0;
    }
    public static void updateOAuthRPM(String clientID,int rpm){
    	
    	if(oauthrpm==null) {
    		initOAuthRPM();
    	}
    	oauthrpm.put(clientID,rpm);
    }
    /**
     * The map is not created here, because there is nothing to remove before the first get or
     * update.
     */
    public static void removeOAuthRPM(String clientID){
    	if(oauthrpm!=null){
    		oauthrpm.remove(clientID);
    	}
    }
    /**
     * The message body is the client ID. Clearing it makes getOAuthRPM return 0 for that client
     * until updateOAuthRPM runs again.
     */
    @RedisMessageHandle
    public static void handleOAuthClientRPMClear(RedisMessageProto.IAMNotification msg) {
    	String oauthclient = (String) msg.getMessage();
		if (oauthclient != null) {
			removeOAuthRPM(oauthclient);
		}
	}
    
	public enum OAuthAppGroup{
		/**
		 * CUSTOM_ORG_SPACE holds only the "06" prefix, so valueByGroupID never matches a full
		 * custom-org group ID.
		 */
		OAUTH_SPACE("1000","oauth"), OAUTH_INTERNAL("1001","oauthinternal",true), OAUTH_MOBILEAPP("1002","oauthmobileapp"), OAUTH_ORG("1003","oauthorg",true), OAUTH_DEVICE("1004","oauthdevice"), OAUTH_ORG_EXTERNAL("1005","oauthextorg"), CUSTOM_ORG_SPACE("06",true), OAUTH_CUSTOM_SPACE("1007","oauthcustomspace"),SYSTEM("system","system"), CLIENT("1006","oauthclient") ;
		
		private final String oauthGroupID;
		private final String spaceName;
		private boolean isApiKeySpace = false;
		private boolean isCustomOrgSpace = false;
		
		private OAuthAppGroup(String oauthGroupId, String spacename) {
			this.oauthGroupID = oauthGroupId;
			this.spaceName = spacename;
		}
		/**
		 * Custom-org groups all share the space name "customorgSpace".
		 */
		private OAuthAppGroup(String oauthGroupId, boolean isCustomOrgSpace) {
			this.oauthGroupID = oauthGroupId;
			this.spaceName="customorgSpace";
			this.isCustomOrgSpace = isCustomOrgSpace;
		}
		private OAuthAppGroup(String oauthGroupId, String spacename, boolean isApiKeySpace) {
			this.isApiKeySpace = isApiKeySpace;
			this.oauthGroupID = oauthGroupId;
			this.spaceName = spacename;
		}
		public String getOAuthAppGroupID() {
			return this.oauthGroupID;
		}
		public String getSpaceName() {
			return this.spaceName;
		}

		public static OAuthAppGroup valueByGroupID(String oauthGroupId) {
			return valueByGroupID(oauthGroupId,false);
		}
		
		/**
		 * With silent set, an unknown or null ID returns null. Otherwise it throws
		 * IllegalArgumentException.
		 */
		public static OAuthAppGroup valueByGroupID(String oauthGroupId,boolean silent) {
			for (OAuthAppGroup oag : OAuthAppGroup.values()) {
				if (oag.getOAuthAppGroupID().equals(oauthGroupId)) {
					return oag;
				}
			}
			if(silent) {
				return null;
			}
			throw new IllegalArgumentException("No enum const type " + oauthGroupId);
		}
		
		/**
		 * Matching is against the constant name, case-insensitive, and not the group ID. A null or
		 * unknown name returns null.
		 */
		public static OAuthAppGroup getOAuthAppGroup(String groupName) {
			if(groupName!= null) {
				groupName = groupName.toUpperCase();
				for (OAuthAppGroup oag : OAuthAppGroup.values()) {
					if (oag.name().equals(groupName)) {
						return oag;
					}
				}	
			}
			return null;
		}
		public boolean getIsApiKeySpace() {
			return isApiKeySpace;
		}
		public boolean getIsCustomOrgSpace() {
			return isCustomOrgSpace;
		}

		/**
		 * The space of the group's audit (the usage of its clients); a group without an audit
		 * space of its own keeps it in its space.
		 */
		public String getAuditSpaceName() {
			switch (this) {
			case OAUTH_SPACE:
				return "oaextaudit"; //No I18N
			case OAUTH_INTERNAL:
				return "oaintaudit"; //No I18N
			case OAUTH_MOBILEAPP:
				return "oamappaudit"; //No I18N
			case OAUTH_ORG:
				return "oaintorgaudit"; //No I18N
			case OAUTH_DEVICE:
				return "oadevaudit"; //No I18N
			case OAUTH_ORG_EXTERNAL:
				return "oaextorgaudit"; //No I18N
			case OAUTH_CUSTOM_SPACE:
				return "oacustomaudit"; //No I18N
			default:
				return spaceName;
			}
		}
	}

	public static JSONObject createOAuthClient(String appgroupId,User user,String clientName,String domain,String redirectURL,OAuthConstants.OAuthRedirectType type,OAuthParams oauthParam,String remoteaddress,String uAgent) throws ResourceException, OAuthException {
		// This uses client type 1, restricted type 0, no home page and no JavaScript domains. The
		// single redirect URL is wrapped in an array.
		return createOAuthClient(appgroupId, user, clientName, domain, null, new String[]{redirectURL}, type, oauthParam.getScopesDetail(), null, 1, 0, remoteaddress, uAgent);
	}
	
	public static JSONObject createOAuthClient(String appgroupId,User user,String clientName,String domain,String redirectURL,OAuthConstants.OAuthRedirectType type,OAuthParams oauthParam,String[] trsutedJsDomains, int clientTypeInt, int restrictedTypeint,String remoteaddress,String uAgent) throws ResourceException, OAuthException {
		return createOAuthClient(appgroupId, user, clientName, domain, null, new String[]{redirectURL}, type, oauthParam.getScopesDetail(), trsutedJsDomains, clientTypeInt, restrictedTypeint, remoteaddress, uAgent);
	}
	
	public static Pattern oauthNamingAllowedNamesConstraint = null;
	public static void clearOAuthNamingPattern() {
		oauthNamingAllowedNamesConstraint = null;
	}
	
	public static boolean checkClientNamePattern(String clientName) throws OAuthException {
		if(oauthNamingAllowedNamesConstraint == null) {
			// The pattern lists names that are not allowed, and it is compiled once on first use.
			// clearOAuthNamingPattern makes the next check reload it from configuration.
			oauthNamingAllowedNamesConstraint = Pattern.compile(AccountsConfiguration.getConfiguration("oauth.client.names.not.allowed", ".*zoho.*"));
		}
		// The name is lowercased before a whole-string match, so the pattern must be written in
		// lowercase. For example, "MyZohoApp" becomes "myzohoapp", matches ".*zoho.*" and is
		// rejected.
		if(Util.isValid(clientName) && !oauthNamingAllowedNamesConstraint.matcher(clientName!=null?clientName.toLowerCase():clientName).matches()) {
			return true;
		}
		return false;
	}
	public static JSONObject createOrgOAuthClient(User user,String clientName,String domain,String[] redirectURL,List<OAuthScopeDetails> scopes,String remoteaddress,String uAgent) throws ResourceException, OAuthException {
		return createOAuthClient(OAuthAppGroup.OAUTH_ORG_EXTERNAL.getOAuthAppGroupID(), user, clientName, domain,  null, redirectURL, null, scopes,  null, OAuthConstants.OAuthClientType.EXTERNAL_ORG.getType(),AccountsInternalConst.OAuthRestrictedType.normal_client.getType(), remoteaddress, uAgent);
	}

	public static JSONObject createOAuthClient(String appgroupId,User user,String clientName,String domain,String homePageUrl,String[] redirectURL,OAuthConstants.OAuthRedirectType type,List<OAuthScopeDetails> scopes,String[] trsutedJsDomains, int clientTypeInt, int restrictedTypeint,String remoteaddress,String uAgent) throws ResourceException, OAuthException {
		
		OAuthConstants.OAuthClientType ctype = OAuthConstants.OAuthClientType.getClienType(clientTypeInt);
		int clientType = ctype.getType();
		AccountsInternalConst.OAuthRestrictedType typ = AccountsInternalConst.OAuthRestrictedType.getByType(restrictedTypeint);
		int restrictedType = typ.getType();
		if(!checkClientNamePattern(clientName)) {
			throw new OAuthException(OAuthErrorCode.client_name_not_supported);
		}
		// zid defaults to the creating user's zuid.
		OAuthClient.Builder oauth = OAuthClient.newBuilder().setCreatedBy(user.getZuid()).setZid(user.getZuid()).setClientName(clientName).setIsRestricted(restrictedType).setClientType(clientType);
		// A group ID that starts with the CUSTOM_ORG_SPACE ID "06" is a prefix plus a zid. For
		// example, "0612345" sets the client zid to "12345" instead of the creator's zuid. Any
		// other group ID beginning with "06" would be cut the same way.
		if(appgroupId.startsWith(OAuthAppGroup.CUSTOM_ORG_SPACE.getOAuthAppGroupID())) {
			oauth.setZid(appgroupId.substring(OAuthAppGroup.CUSTOM_ORG_SPACE.getOAuthAppGroupID().length()));
		}
		if(Util.isValid(domain)) {
			oauth.setClientDomain(domain);
		}
		if(Util.isValid(homePageUrl)){
			oauth.setHomePageUrl(homePageUrl);
		}
		// With no redirect type given, every redirect URL is stored as SERVER, and one type
		// applies to all URLs.
		int typeValue = type!=null ? type.getValue() : OAuthConstants.OAuthRedirectType.SERVER.getValue(); 
		if(redirectURL!=null){
			for(String r:redirectURL){
				// Entries that fail Util.isValid are skipped, not rejected.
				if(Util.isValid(r)) {
					OAuthClient.OAuthRedirectURL.Builder redirectURLBuilder = OAuthClient.OAuthRedirectURL.newBuilder().setRedirectUrl(r).setRedirectUrlApl(AccountsUtil.computeAutoPermaLink(r)).setRedirectUrlType(typeValue);
					oauth.addOAuthRedirectURL(redirectURLBuilder);
				}
			}
		}
		if(scopes != null && !scopes.isEmpty()) {
			for (OAuthScopeDetails indScope : scopes) {
				OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes.Builder scope = OAuthClient.OAuthClientScopes.newBuilder().setScopeId(indScope.getGroupID()).setScopeType(indScope.getScopeType()).setAllowedOperations(indScope.getOperationsAsInt());
				oauth.addOAuthClientScopes(scope);
			}
		}
		if(trsutedJsDomains != null) {
			for (String d : trsutedJsDomains) {
				OAuthClient.OAuthJavaScriptDomains.Builder jsDom = OAuthClient.OAuthJavaScriptDomains.newBuilder().setDomain(d).setDomainApl(AccountsUtil.computeAutoPermaLink(d));
				oauth.addOAuthJavaScriptDomains(jsDom.build());
			}
		}
		OAuthClientURI oAuthuri = OAuthResource.getOAuthClientURI(appgroupId);
		// POST returns the URI of the new client. The GET reads it back for the server-generated
		// client ID, secret and zid.
		OAuthClientURI nuri = oAuthuri.POST(oauth.build());
		OAuthClient client = nuri.GET();
		String clientZid = String.valueOf(client.getClientZid());
		String clientID = client.getClientId();
		String clientSecret = client.getClientSecret();
		// The audit runs after the client is stored. A failure from here on leaves the client
		// already created.
		auditOAuth(client, user.getZuid(),user.getZaid(), remoteaddress, null, null, uAgent, OAuthConstants.OAuthAuditOpeation.CREATE_OAUTH_CLIENT,System.currentTimeMillis(),null);
		JSONObject jsobj = new JSONObject();
		try {
					jsobj.put("client_id", clientID);
					jsobj.put("client_secret", clientSecret);
					jsobj.put("client_zid", clientZid);
				} catch (JSONException e) {
					LOGGER.log(Level.WARNING, "Json exception ", e);
					// A JSON failure is reported as IAMException Z101 after the client has already
					// been created.
					throw new IAMException(IAMException.IAMErrorCode.Z101, e);
				}
		
		return jsobj;
	}
	
	public static OAuthResponse generateAuthorizationCode(OAuthParams oauthParams,String zuid, String zaid) throws ResourceException, IAMException {
		// The default validity is GRANT_TOKEN_EXPIRY, which is 2 minutes.
		return generateAuthorizationCode(oauthParams, zuid, zaid, GRANT_TOKEN_EXPIRY);
	}
	
	public static OAuthResponse generateAuthorizationCode(OAuthParams oauthParams,String zuid, String zaid, long validityInLong) throws ResourceException, IAMException {
		OAuthResponse response = new OAuthResponse();
		// State and redirect URI are set first so every error response still carries them.
		response.setState(oauthParams.getState());
		response.setRedirectURL(oauthParams.getRedirectUri());
		// Params validated earlier are not validated again. A validation failure is returned in
		// the response, not thrown.
		if(!oauthParams.isValidated()) {
			try {
				oauthParams.validateParams();
			} catch (OAuthException e) {
				response.setErrorMessage(e.getErrorCode());
				return response;
			}
		}
		List<ScopeDetails> scopedtails;
		try {
			List<OAuthScopeDetails> oAuthscopedtails = oauthParams.getScopesDetail();
			scopedtails = OAuthScope.getasScopeDetails(oAuthscopedtails);
		} catch (OAuthException e) {
			response.setErrorMessage(OAuthErrorCode.invalid_scope);
			return response;
		}
		// The account policy is looked up only when zaid is given.
		if(zaid != null) {
			AccountsProto.Account.Policy pol = Accounts.getPolicyURI(zaid, "API_ACCESS_ALLOWED").GET();
			if(pol != null && "true".equalsIgnoreCase(pol.getPolicyValue())) {
				response.setErrorMessage(OAuthErrorCode.access_denied_admin);
				return response;
			}
		}
		// With no zuid, the username from the request params is used.
		zuid = zuid!=null ? zuid : oauthParams.getUsername();
		if(scopedtails != null && !scopedtails.isEmpty()) {
			generateAuthorizationCode(zuid, zaid, scopedtails, response, oauthParams, validityInLong);
			response.setTokenType(OAuthConstants.OAuthTokenType.authorization_code);
		}else{
			// A null or empty scope list ends as invalid_scope, and no token type is set.
			response.setErrorMessage(OAuthErrorCode.invalid_scope);
		}
		return response;
	}

	/**
	 * Stores a grant token for the approved scopes and orgs and sets its code on the response.
	 */
	private static OAuthResponse generateAuthorizationCode(String userZuid, String zaid, List<ScopeDetails> scopes, OAuthResponse response, OAuthParams oauthParams, long expiry) throws ResourceException {
		// The expiry argument is relative milliseconds. The grant stores an absolute time, now
		// plus expiry.
		OAuthGrantToken.Builder oauthBuild = OAuthGrantToken.newBuilder().setRedirectUrl(oauthParams.getRedirectUri()).setGrantType(oauthParams.getGrantType().name()).setAccessType(oauthParams.getAccessType().getValue()).setExpiryTime(System.currentTimeMillis() + expiry);// No I18N
		boolean isorgoauth = oauthParams.isOrgOAuth();
		// For org OAuth the user zid is set further down from the selected org instead.
		if(!isorgoauth){
			oauthBuild.setUserZid(userZuid);
		}
		String approvedOrgsFromParams[] = oauthParams.getParameterArray("approvedOrgs");// No I18N
		String applicationSelected = oauthParams.getParameter("applicationSelected");// No I18N
		String customoauthAppData = oauthParams.getParameter("customoauthAppData");
		List<String> servicesWithNoOrgs = new ArrayList<>();
		// Any exception while reading orgs or application data returns general_error, and no grant
		// token is stored. A missing key in the application JSON or an empty org list ends here
		// too.
		try{
			if(approvedOrgsFromParams != null){
				RequestOAuthOrgInfo orgInf = getOrgInfo(oauthParams, approvedOrgsFromParams, userZuid);
				// Services listed here get no org entry, and their scopes are dropped in the scope
				// loop below.
				servicesWithNoOrgs = orgInf.getExcludedService();
				// This logging is off unless the "oauth.no.org.usage.log" configuration is "true".
				if(!servicesWithNoOrgs.isEmpty() && Boolean.parseBoolean(AccountsConfiguration.getConfiguration("oauth.no.org.usage.log", "false"))) {// No I18N
					LOGGER.log(Level.INFO, "OAuth servicesWithNoOrgs usage client {0}", oauthParams.getClientId());
				}
				List<OAuthTokenOrgInfo> tokOrg = orgInf.getOrgInfo();
				if(!isorgoauth) {
					for(OAuthTokenOrgInfo oat : tokOrg){
						OAuthGrantTokenOrgInfo.Builder grntTokenorgInfo = OAuthGrantTokenOrgInfo.newBuilder().setServiceName(oat.getServiceName()).setZid(oat.getZid()).setZidtype(oat.getZidType());
						oauthBuild.addOAuthGrantTokenOrgInfo(grntTokenorgInfo);
					}
				}
				
				//For org/portal OAuth, the selected org owns the grant and is added to the approved clients list.
				if(isorgoauth) {
					// Org OAuth uses only the first approved org. It becomes the grant's owner
					// zid, zid type and org type.
					oauthBuild.setUserZid(tokOrg.get(0).getZid());
					oauthBuild.setZidType(tokOrg.get(0).getZidType());
					oauthBuild.setOrgType(tokOrg.get(0).getOrgType());
					if(tokOrg.get(0).getZidType() == ZIDType.SERVICEORG.getZidTypeAsInt()) {
						OAuthDBUtil.addServiceOrgApprovedClients(ServiceOrgUtil.getconvertedOrgType(tokOrg.get(0).getOrgType()), tokOrg.get(0).getOrgType(), tokOrg.get(0).getZid(), String.valueOf(oauthParams.getOAuthClientObject().getClientZid()), oauthParams.getRemoteAddr(), oauthParams.getUserAgent(240), scopes);
					}else if(tokOrg.get(0).getZidType() == ZIDType.APPACCOUNT.getZidTypeAsInt()) {
						OAuthDBUtil.addAccountOrgApprovedClients(zaid, tokOrg.get(0).getZid(), tokOrg.get(0).getOrgType(), String.valueOf(oauthParams.getOAuthClientObject().getClientZid()), oauthParams.getRemoteAddr(), oauthParams.getUserAgent(240), scopes);
					}
				}
				
			}			
			if(applicationSelected != null) {
				JSONObject applicationZids = new JSONObject(applicationSelected);
				Map<String, RequestOAuthOrgInfo> applicationOrgInfo = oauthParams.getOrgInfoDetail(Long.parseLong(userZuid));
				for(String serv: applicationOrgInfo.keySet()) {
					RequestOAuthOrgInfo thisApplication = applicationOrgInfo.get(serv);
					if(thisApplication.isApplicationBased()) {
						OAuthGrantTokenOrgInfo.Builder grntTokenorgInfo = OAuthGrantTokenOrgInfo.newBuilder().setServiceName(serv).setZid(applicationZids.getString(serv)).setZidtype(ZIDType.APPLICATION_BASED.getZidTypeAsInt());
						oauthBuild.addOAuthGrantTokenOrgInfo(grntTokenorgInfo);
					}
				}
			}
			if(customoauthAppData != null) {
				JSONObject applicationIds = new JSONObject(customoauthAppData);
				Iterator<String> keys = applicationIds.keys();
				while(keys.hasNext()){
				    String servicename = keys.next();
				    // Only services whose configuration enables the custom prompt get an entry.
				    // Other keys in the JSON are ignored.
				    String iscustomPromptEnabled = AppConfiguration.getConfiguration(servicename, "enable.customoauth.prompt", "false");  //No I18N
					if(iscustomPromptEnabled.equalsIgnoreCase("true")){  //No I18N
						OAuthGrantTokenOrgInfo.Builder grntTokenorgInfo = OAuthGrantTokenOrgInfo.newBuilder().setServiceName(servicename).setZid(applicationIds.getString(servicename)).setZidtype(ZIDType.APPLICATION_BASED.getZidTypeAsInt());
						oauthBuild.addOAuthGrantTokenOrgInfo(grntTokenorgInfo);
					}
				}
			}
		}catch(Exception e){
			LOGGER.log(Level.SEVERE, "Exception while generating oauth auth code ",e); //No I18N
			response.setErrorMessage(general_error);
			return response;
		}
		boolean launchContextForCharm = false;
		// Any single scope the user may not access rejects the whole request with restricted_scope
		// before anything is stored. Scopes of services left without an org are skipped silently
		// instead.
		for(ScopeDetails scope : scopes) {
			if(OAuthScope.isRequestedScopeAccessableToUser(userZuid, scope.getScopeID(), scope.getOperationsAsInt(), scope.getScopeExposedType(), OAuthRequestType.EXTERNAL)) {
				if(servicesWithNoOrgs.contains(scope.getServiceName())) {
					continue;
				}
				// An operation value of 0 marks an internal scope. OFFLINE_ACCESS upgrades the
				// grant to offline whatever access type was requested. LAUNCH makes the launch
				// parameter get stored in the grant info.
				if(scope.getOperationsAsInt() == 0) {
					OAuthInternalScope intScope = OAuthInternalScope.getInternalscope(scope.getScope());
					switch(intScope) {
						case OFFLINE_ACCESS:
							oauthBuild.setAccessType(OAuthAccessType.OFFLINE.getValue());
							break;
						case LAUNCH:
							launchContextForCharm = true;
							break;
						default:
							break;
					}
				}
				OAuthGrantTokenScopes.Builder tokenScope = OAuthGrantTokenScopes.newBuilder().setScopeId(scope.getScopeID());
				// If the NONE bit is set, no allowed operations are stored. ALL takes precedence
				// over WRITE, and both expand to the full operation sets. Otherwise the requested
				// bits are stored as they are.
				if(!scope.getOperationsAsBitSet().get(OAuthScopeOperation.NONE.getValue())) {
					if(scope.getOperationsAsBitSet().get(OAuthScopeOperation.ALL.getValue())) {
						tokenScope.setAllowedOperations(OAuthScope.getAllOperationsAsInt());
					} else if(scope.getOperationsAsBitSet().get(OAuthScopeOperation.WRITE.getValue())) {
						tokenScope.setAllowedOperations(OAuthScope.getAllWriteOperationsAsInt());
					}else {
						tokenScope.setAllowedOperations(scope.getOperationsAsInt());
					}
				}
				oauthBuild.addOAuthGrantTokenScopes(tokenScope);
			} else {
				response.setErrorMessage(restricted_scope);
				return response;
			}
		}
		// Failures while filling the grant info are only logged. The grant is still stored, with
		// whatever values were set before the failure.
		try {
			OAuthGrantTokenInfo grantInfo = oauthParams.getGrantTokenInfo();
			// The session's token is kept for the ID token's sid when the client, or its OIDC
			// app, has a back-channel logout URI, as getJWT reads it.
			if (getServiceBasedClaims(oauthParams.getOAuthClientObject(), oauthParams.getOIDCApp(),
					OIDCServiceBasedConfs.OAUTH_OIDC_BACKCHANNEL_LOGOUT) != null) {
				grantInfo.setValue(OAuthGrantTokenKeys.RAW_ADT, oauthParams.getRawADT());
			}
			if (launchContextForCharm) {
				grantInfo.setValue(OAuthGrantTokenKeys.LAUNCH_PARAM, oauthParams.getParameter("launch"));// No I18N
			}
			if (isExternalClinetType(oauthParams.getOAuthClientObject().getClientType())
					&& oauthParams.getParameterArray("scope") != null) {
				grantInfo.setValue(OAuthGrantTokenKeys.SCOPES, oauthParams.getApprovedScopeAsString());
			}
			// Grant info is serialized into the token only when it is valid. Otherwise the field
			// is left unset.
			if (oauthParams.getGrantTokenInfo().isValid()) {
				oauthBuild.setGrantTokenInfo(oauthParams.getGrantTokenInfo().toString());
			}
		} catch (OAuthException e) {
			LOGGER.log(Level.WARNING, "Exception while marking OIDC claim", e);// No I18N
		}
		String spaceID = getOAuthGroupForClientID(oauthParams.getClientId());
		OAuthGrantTokenURI accessURI = OAuthResource.getOAuthGrantTokenURI(spaceID, oauthParams.getClientId());
		OAuthGrantTokenURI resp = accessURI.POST(oauthBuild.build());
		// The code returned to the client is read from the "Token" attribute after the POST.
		response.setCode((String)accessURI.getAttribute("Token"));// No I18N
		// A user zid of "-1" skips the audit. Audit failures are only logged and do not affect the
		// returned code.
		if(!"-1".equalsIgnoreCase(userZuid)) {// No I18N
			OAuthAuditOpeation auditop = OAuthAuditOpeation.GENERATE_GRANT_TOKEN;
			Ticket ticket = null;
			int idp = -1;
			try {
				if(IAMUtil.getCurrentUser() instanceof Ticket) {
					ticket = (Ticket) IAMUtil.getCurrentUser();
					if(getClienType(oauthParams.getOAuthClientObject().getClientType()).isInternalMobileClient() && ticket.isNewUser()) {
						auditop = OAuthAuditOpeation.MOBILE_SIGN_UP_GRANT_TOKEN;
					}
					if(ticket.getPrimarySignInMode() != null) {
						idp = ticket.getPrimarySignInMode().getPrimaryMode();
					}
				}else if(com.adventnet.iam.internal.Util.getTempAuthTokenDataFromThreadLocal() != null) {
					org.json.JSONObject atdetails = com.adventnet.iam.internal.Util.getTempAuthTokenDataFromThreadLocal();
					if(atdetails.optBoolean("isSignup")) {
						auditop = OAuthAuditOpeation.MOBILE_SIGN_UP_GRANT_TOKEN;
					}
					if(atdetails.has("IDP")) {
						idp = atdetails.getInt("IDP");
					}
				}
				auditOAuth(oauthParams.getOAuthClientObject(), oauthBuild.getUserZid(),zaid, oauthParams.getRemoteAddr(), resp.getResourceInstance(), null, oauthParams.getUserAgent(240), auditop, System.currentTimeMillis(), null, oauthParams.isClientPortal(), idp, ZIDType.getzidType(oauthBuild.getZidType()).isOrgZidType());
			}catch(Exception e) {
				LOGGER.log(Level.WARNING, "Exception while pushing OAuthaudit", e);
			}
			
		}
		// This runs only after the grant has been stored. Error returns above leave it in place.
		oauthParams.deleteGrantToken();
		return response;
	}
	
	/**
	 * Exchanges an authorization code for an access token and, for offline access, a refresh token.
	 */
	public static OAuthResponse generateAccessToken(OAuthParams oauthParams) throws ResourceException, OAuthException, IAMException{
		OAuthAccessGrantType gtype = oauthParams.getGrantType();
		OAuthResponse response = new OAuthResponse();
		String deviceId = null;String tokenHash = null;String refTokenHash = null;String refreshToken = null;
		// Only the authorization_code grant type is handled here. Anything else, including null,
		// gets invalid_grant.
		if(gtype != null && gtype == OAuthAccessGrantType.authorization_code){
			String grntToken = oauthParams.getCode();
			if(!Util.isValid(grntToken)){
				response.setErrorMessage(invalid_code);
				return response;
			}
			OAuthGrantToken grnttoken = oauthParams.getOauthGrantToken();
			// The stored grant is looked up by the hash of the code, not the raw code. Scopes and
			// org info are fetched with it, because token generation reads both.
			tokenHash = getTokenHash(grntToken, false);
			if(grnttoken == null && tokenHash != null){
				grnttoken = OAuthResource.getOAuthGrantTokenURI(oauthParams.getOAuthClientObject().getParent().getOauthAppGroupId(),
						oauthParams.getClientId(), tokenHash).addSubResource(RESOURCE.OAUTHGRANTTOKENSCOPES.table())
						.addSubResource(RESOURCE.OAUTHGRANTTOKENORGINFO.table()).GET();
			}
			// A stored user zid of "-1" is treated like a missing grant and answered with
			// invalid_code.
			if(grnttoken != null && !"-1".equalsIgnoreCase(grnttoken.getUserZid())) {// No I18N
				if(grnttoken.getExpiryTime() > System.currentTimeMillis()) {
					
					// Grant info already on the request wins over the copy stored with the grant.
					OAuthGrantTokenInfo tokenInfo = oauthParams.getGrantTokenInfo().isValid()?oauthParams.getGrantTokenInfo():new OAuthGrantTokenInfo(grnttoken.getGrantTokenInfo());
					LogsThreadLocal.encryptAndSetUserInfo(grnttoken.getGrantToken(), grnttoken.getUserZid(), CSUtil.getZAIDFromZuid(grnttoken.getUserZid()));
					OAuthClient authClient = oauthParams.getOAuthClientObject();
					// The redirect URI must match the one stored with the grant exactly
					// (String.equals, case-sensitive). Self clients are exempt.
					if(!grnttoken.getRedirectUrl().equals(oauthParams.getRedirectUri()) && authClient.getClientType() != OAuthClientType.SELF_CLIENT.getType() ) {
						response.setErrorMessage(invalid_redirect_uri);
					}else {
						// Only offline grants get a refresh token, and only for clients whose zid
						// type is not 3.
						if(grnttoken.getAccessType() == OAuthAccessType.OFFLINE.getValue()  && oauthParams.getOAuthClientObject().getZidType()!=3) {// No I18N// No I18N
								refreshToken = generateRefreshToken(grnttoken, tokenInfo, oauthParams);
								refTokenHash = getTokenHash(refreshToken, false);
								// Device tracking for mobile clients is best effort. A failure is
								// logged, and the refresh token is still returned.
								if(authClient.getClientType() == OAuthClientType.MOBILE_APP.getType()|| authClient.getClientType() == OAuthClientType.SSO_MOBILEAPP.getType() ){// No I18N
									response.setInternalAppStatus(true);
									try{
										deviceId = tokenInfo.getDeviceId();
										OAuthDBUtil.addAccessedClientsToUserDevice(deviceId, oauthParams.getOAuthClientObject(), refTokenHash, grnttoken.getUserZid());
									}catch(Exception e){
										LOGGER.log(Level.WARNING, null, e);
									}
								}
								
								response.setRefreshToken(refreshToken);
						}
						String expiryProp = getClientPropertyValue(oauthParams.getOAuthClientObject(), AccountsInternalConst.OAuthClientPropertiesConstants.ACCESS_TOKEN_EXPIRY_TIME.getOAuthClientProperty());
						// With no client property the lifetime is 3600000 ms, one hour. A
						// non-numeric property throws NumberFormatException out of this method.
						long expiryTime = expiryProp == null ? 3600000L : Long.parseLong(expiryProp);
						JSONObject tokenDetails = generateAccessToken(grnttoken,tokenInfo, refTokenHash,oauthParams,expiryTime);
						response.setAccessToken(tokenDetails.getString("access_token"));//No I18n
						// The access token and id token are removed from the map, so whatever
						// remains is passed on as extra claims. An empty map sets none.
						tokenDetails.remove("access_token");
						
						//To support OIDC
						if(tokenDetails.has("id_token")) {
							response.setJWT(tokenDetails.getString("id_token"));
							tokenDetails.remove("id_token");
						}
						if(tokenDetails.length() > 0) {
							response.setExtraClaims(tokenDetails);
						}
						
						// The approved scope list is returned only to external client types,
						// matching when it was recorded at grant time.
						if(tokenInfo.getScopes() != null && isExternalClinetType(authClient.getClientType())) {
							response.setScopeList(tokenInfo.getScopes());								
						}
													
						response.setTokenType(OAuthTokenType.Bearer);
						response.setDeviceId(deviceId);
						// The lifetime is narrowed to int, so a property above 2147483647 ms does
						// not keep its value.
						response.setExpires(Long.valueOf(expiryTime).intValue());
						
						// SSO mobile apps also record a mobile access grant once the tokens are
						// issued.
						if (oauthParams.getOAuthClientObject().getClientType() == OAuthClientType.SSO_MOBILEAPP.getType()) {//No I18N
							OAuthDBUtil.addMobileAccessGrant(null, grnttoken.getUserZid(), String.valueOf(oauthParams.getOAuthClientObject().getClientZid()), oauthParams.getRemoteAddr(), oauthParams.getUserAgent(240));//No I18N
						}
						 
					}
				}else {
					LOGGER.log(Level.INFO,"Grant Expired ");//No I18N
					response.setErrorMessage(invalid_code);
				}
			}else{
				// A missing client object is answered with invalid_client rather than
				// invalid_code.
				if(oauthParams.getOAuthClientObject() == null){
					response.setErrorMessage(invalid_client);
				}else{
					response.setErrorMessage(invalid_code);
				}
			}
			//The grant code is single-use, so it is removed whatever the outcome.
			if(tokenHash != null){
				OAuthResource.getOAuthGrantTokenURI(oauthParams.getOAuthClientObject().getParent().getOauthAppGroupId(), oauthParams.getClientId(), tokenHash).DELETE();
			}
			
		}else{
			response.setErrorMessage(invalid_grant);
		}
		return response;
	}

	/**
	 * Exchanges a device token, valid for five minutes after creation, for an access token.
	 */
	public static OAuthResponse generateAccessToken(OAuthDeviceToken  deviceToken, OAuthParams oauthParams) throws ResourceException, OAuthException, IAMException{

		OAuthResponse response = new OAuthResponse();
		String refreshToken = null;
		if(deviceToken != null ){
			// A token created at time T is accepted until T + 300000 ms. At that exact instant or
			// later it is rejected as invalid_code.
			if((deviceToken.getCreatedTime() + 300000L) > System.currentTimeMillis()){
				if(deviceToken.getAccessType() == OAuthAccessType.OFFLINE.getValue() && oauthParams.getOAuthClientObject().getZidType()!=3) {// No I18N// No I18N
					refreshToken = generateRefreshToken(deviceToken, oauthParams);
					// The internal app flag is true only for mobile and SSO mobile clients.
					response.setInternalAppStatus(oauthParams.getOAuthClientObject().getClientType() == OAuthClientType.MOBILE_APP.getType()|| oauthParams.getOAuthClientObject().getClientType() == OAuthClientType.SSO_MOBILEAPP.getType() );
					response.setRefreshToken(refreshToken);
				}
				String expiryProp = getClientPropertyValue(oauthParams.getOAuthClientObject(), AccountsInternalConst.OAuthClientPropertiesConstants.ACCESS_TOKEN_EXPIRY_TIME.getOAuthClientProperty());
				long expiryTime = expiryProp == null ? 3600000L : Long.parseLong(expiryProp);
				JSONObject tokenDetails = generateAccessToken(deviceToken,refreshToken, oauthParams,expiryTime);
				response.setAccessToken(tokenDetails.getString("access_token"));//No I18n
				tokenDetails.remove("access_token");
				if(tokenDetails.has("id_token")) {
					response.setJWT(tokenDetails.getString("id_token"));
					tokenDetails.remove("id_token");
				}
				if(tokenDetails.length() > 0) {
					response.setExtraClaims(tokenDetails);
				}
				response.setTokenType(OAuthTokenType.Bearer);
				response.setExpires(Long.valueOf(expiryTime).intValue());
			}else {
				LOGGER.log(Level.INFO,"Grant Expired ");
				response.setErrorMessage(invalid_code);
			}
		}else{
				if(oauthParams.getOAuthClientObject() == null){
					response.setErrorMessage(invalid_client);
				}else{
					response.setErrorMessage(invalid_code);
				}
			}
		// The device token is deleted after every outcome, including expiry, so it can be redeemed
		// at most once.
		if(deviceToken != null){
			OAuthResource.getOAuthDeviceTokenURI(oauthParams.getOAuthClientObject().getParent().getOauthAppGroupId(), oauthParams.getClientId(), deviceToken.getDeviceToken()).DELETE();
		}
		
		return response;
	}
	public static String generateUserInternalRefreshToken(User user, String clientID, String[] scopes, String ipAddress, String userAgent) throws ResourceException, OAuthException, IAMException
	{
		// Zid type USER means no org info is attached, so zid -1 and soidType -1 are never read.
		// Status 1 creates the token active, so no handshake id is needed.
		return generateUserInternalRefreshToken(user, clientID, -1L, OAuthToken.ZIDType.USER, -1, scopes, ipAddress, userAgent);
	}

	public static String generateUserInternalRefreshToken(User user, String clientID, long zid, OAuthToken.ZIDType zidType, int soidType, String[] scopes, String ipAddress, String userAgent) throws ResourceException, OAuthException, IAMException
	{
		if(!Util.isValid(clientID))
		{
			throw new OAuthException(OAuthErrorCode.invalid_client);
		}
		OAuthClient authClient = oAuthInternalAPI.getOAuthClient(getOAuthGroupForClientID(clientID), clientID, false);

		return generateUserInternalRefreshToken(user, authClient, zid, zidType, soidType, scopes, null, ipAddress, userAgent, 1);
	}

	public static String generateUserInternalRefreshToken(User user, OAuthClient client, long zid, OAuthToken.ZIDType zidType, int soidType, String[] scopes, String handShakeId, String ipAddress, String userAgent, int status) throws ResourceException, OAuthException, IAMException
	{
		// Only USER_INTERNAL clients may mint user refresh tokens; a null client is also rejected
		// with invalid_client.
		if(client != null && client.getClientType() == OAuthClientType.USER_INTERNAL.getType())
		{
			return generateUserInternalRefreshToken(user, client, zid, zidType, soidType, scopes, handShakeId, ipAddress, userAgent, status, null);
		}
		throw new OAuthException(OAuthErrorCode.invalid_client);
	}

	public static String generateUserInternalRefreshToken(User user, OAuthClient client, long zid, OAuthToken.ZIDType zidType, int soidType, String[] scopes, String handShakeId, String ipAddress, String userAgent, int status, OAuthAuditOpeation operaton) throws ResourceException, OAuthException, IAMException
	{
		// Client-portal users may only use a client whose group id equals their zaid or the
		// generic CLIENT group, compared case-insensitively. On any other server they are refused
		// with invalid_request.
		String groupId = client.getParent().getOauthAppGroupId();
		boolean isclientportal=false;
		if(ClientPortalUtil.isClientAccount(user.getZaid())) {
			if(ClientPortalUtil.isClientServer() || ClientPortalUtil.isSharedClientServer()) {
				if(!groupId.equalsIgnoreCase(user.getZaid()) && !groupId.equalsIgnoreCase(AccountType.CLIENT.name())) {
					throw new OAuthException(OAuthErrorCode.invalid_client);
				}
			}else {
				throw new OAuthException(OAuthErrorCode.invalid_request);
			}
			isclientportal=true;
		}
		// A request bound to the thread overrides the passed IP and user agent, so the audit
		// records the live caller. Without a request, the passed IP goes through
		// isValidIPforOAuthAudit instead.
		if(IAMUtil.getCurrentRequest() != null) {
			ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
			userAgent = IAMUtil.getUserAgent(IAMUtil.getCurrentRequest());
		} else {
			isValidIPforOAuthAudit(ipAddress);
		}

		// The token is always stored with the USER zid type, even for APPACCOUNT or SERVICEORG
		// requests; the org appears only as org info further down.
		OAuthRefreshToken.Builder accBuilder = OAuthRefreshToken.newBuilder().setUserZid(user.getZuid()).setZidType(OAuthToken.ZIDType.USER.getZidTypeAsInt()).setIsActive(status);

		// An explicit audit operation wins; otherwise it is derived from the status.
		OAuthAuditOpeation operation = operaton != null ? operaton : OAuthRefreshTokenStatus.getAuditStatusForGeneratingRefreshToken(status, true);

		// Tokens not created active are bound to a handshake id
		if(status != 1)
		{
			if(!Util.isValid(handShakeId))
			{
				throw new IAMException(IAMException.IAMErrorCode.Z103);
			}
			// The handshake id is scoped to the client by prefixing its zid, e.g. zid 1000 and id
			// "abc" give "1000_abc". The same prefixed value is stored on the token and used later
			// as the cache key.
			handShakeId = client.getClientZid()+"_"+handShakeId;

			OAuthInternalToken auditDetials = OAuthInternalToken.newBuilder().setTokenName("handshake.id").setTokenValue(handShakeId).build();
			accBuilder.addOAuthInternalToken(auditDetials);
		}
		// Boolean.parseBoolean is false for null or any text other than "true", so scope
		// resolution runs unless the property is explicitly true. When it is true, no scopes are
		// copied onto the token.
		String value = OAuth2Util.getClientPropertyValue(client, OAuthClientPropertiesConstants.OAUTH_INTERNAL_SCOPES_FETCH_FROM_CLIENT.getOAuthClientProperty());
		if(!Boolean.parseBoolean(value))
		{
			boolean scopeCheckDone = false;
			List<ScopeDetails> scopeDetails;
			// Scopes configured on the client take precedence over the requested array and count
			// as already checked for the user. Only requested scopes go through the per-scope
			// access check below.
			if(client.getOAuthClientScopesList() != null && !client.getOAuthClientScopesList().isEmpty())
			{
				scopeDetails = OAuthScope.getOAuthDefaultScope(user.getZuid(), client.getOAuthClientScopesList(), OAuthRequestType.INTERNAL);
				scopeCheckDone = true;
			}
			else
			{
				scopeDetails = OAuthScope.getasScopeDetails(OAuthScope.getScopesDetail(scopes,false));
			}
			// Both paths must yield at least one scope, so a token is never created with an empty
			// scope list here.
			if(scopeDetails == null || scopeDetails.isEmpty())
			{
				throw new OAuthException(OAuthErrorCode.invalid_scope);
			}
			for(ScopeDetails scope : scopeDetails)
			{
				// The first scope the user cannot access aborts the whole call with
				// restricted_scope, so nothing is posted.
				if(!scopeCheckDone && !OAuthScope.isRequestedScopeAccessableToUser(user.getZuid(), scope.getScopeID(), scope.getOperationsAsInt(), scope.getScopeExposedType(), OAuthRequestType.INTERNAL))
				{
					throw new OAuthException(OAuthErrorCode.restricted_scope);
				}
				OAuthRefreshTokenScopes.Builder authScope = OAuthRefreshTokenScopes.newBuilder().setScopeId(scope.getScopeID()).setAllowedOperations(scope.getOperationsAsInt());
				accBuilder.addOAuthRefreshTokenScopes(authScope);
			}
		}
		// The approval is recorded only for tokens created active; pending tokens skip it.
		if(status == 1)
		{
			addApprovedScopeToUser(user, String.valueOf(client.getClientZid()), null, ipAddress, userAgent);
		}
		OAuthRefreshTokenOrgInfo.Builder orgInfo = null ;
		// For app-account and service-org tokens, the zid is stored as a string together with the
		// service name of the org type. The two branches differ only in the third argument to
		// OrgType.valueOf.
		if(zidType == OAuthToken.ZIDType.APPACCOUNT)
		{
			orgInfo = OAuthRefreshTokenOrgInfo.newBuilder().setZidtype(zidType.getZidTypeAsInt()).setZid(zid+"").setServiceName(AccountsConstants.OrgType.valueOf(soidType, true, true).getServiceName());
			accBuilder.addOAuthRefreshTokenOrgInfo(orgInfo);
		}
		if(zidType == OAuthToken.ZIDType.SERVICEORG)
		{
			orgInfo = OAuthRefreshTokenOrgInfo.newBuilder().setZidtype(zidType.getZidTypeAsInt()).setZid(zid+"").setServiceName(AccountsConstants.OrgType.valueOf(soidType, true, false).getServiceName());
			accBuilder.addOAuthRefreshTokenOrgInfo(orgInfo);
		}
		OAuthRefreshTokenURI refreshTokenURI = OAuthResource.getOAuthRefreshTokenURI(groupId, client.getClientId());
		String resp = refreshTokenURI.POST(accBuilder.build()).getResourceInstance();
		// Map the handshake id to the created token
		if(handShakeId != null && BeanProxy.isCacheEnabled()) {
			MemCacheKey key = MemCacheInternalUtil.getHandShakeToTokenMapping(handShakeId);
			MemCacheInternalUtil.putString(MemCacheConstants.OPTIONAL_POOL, key, resp);
		}
		// Falls back to "AaaServer" when no current service is set.
		String remoteServiceName = (com.adventnet.iam.internal.Util.getCurrentService() != null) ? com.adventnet.iam.internal.Util.getCurrentService().getServiceName() : "AaaServer";

		// The client zid is put on the log thread-local before the audit is written.
		LogsThreadLocal.setOAuthClientZID(client.getClientZid());
		auditOAuth(
				remoteServiceName,
				String.valueOf(client.getClientZid()),
				client.getClientType(),
				user.getZuid(),
				user.getZaid(),
				ipAddress,
				resp,
				null,
				userAgent,
				operation,
				System.currentTimeMillis(),
				null,
				isclientportal,
				-1,
				false);
		// The return value is the token read back from the URI's "Token" attribute after the POST,
		// not resp, which is used only for the cache mapping and the audit.
		return (String) refreshTokenURI.getAttribute("Token");
	}

	/**
	 * A refresh token of an external org client (EXTERNAL_ORG and the other external org model
	 * types) for the org zid, with the requested scopes; stored and audited as
	 * generateInternalOrgRefreshToken does for an internal client. A status other than 1 (an
	 * inactive token) needs the handshake id.
	 */
	public static String generateExternalOrgOAuthRefreshToken(OAuthClient client, String zid, OAuthToken.ZIDType zidType, int soidtype, String[] scopes, String zaid, String ipAddress, String userAgent, String handshakeId, int status) throws ResourceException, OAuthException, IAMException
	{
		if(client == null || !OAuthClientType.getClienType(client.getClientType()).isExternalOrgModel())
		{
			throw new OAuthException(OAuthErrorCode.invalid_client);
		}
		OAuthRefreshToken.Builder accBuilder = OAuthRefreshToken.newBuilder().setUserZid(zid).setZidType(zidType.getZidTypeAsInt()).setIsActive(status).setOrgType(soidtype);
		if(status != 1)
		{
			if(!Util.isValid(handshakeId))
			{
				throw new IAMException(IAMException.IAMErrorCode.Z103);
			}
			handshakeId = client.getClientZid() + "_" + handshakeId;
			accBuilder.addOAuthInternalToken(OAuthInternalToken.newBuilder().setTokenName("handshake.id").setTokenValue(handshakeId).build());
		}
		List<ScopeDetails> scopeDetails = OAuthScope.getasScopeDetails(OAuthScope.getScopesDetail(scopes, false));
		if(scopeDetails == null || scopeDetails.isEmpty())
		{
			throw new OAuthException(OAuthErrorCode.invalid_scope);
		}
		for(ScopeDetails scope : scopeDetails)
		{
			accBuilder.addOAuthRefreshTokenScopes(OAuthRefreshTokenScopes.newBuilder().setScopeId(scope.getScopeID()).setAllowedOperations(scope.getOperationsAsInt()));
		}
		OAuthRefreshTokenURI refreshTokenURI = OAuthResource.getOAuthRefreshTokenURI(client.getParent().getOauthAppGroupId(), client.getClientId());
		String resp = refreshTokenURI.POST(accBuilder.build()).getResourceInstance();
		String remoteServiceName = (com.adventnet.iam.internal.Util.getCurrentService() != null) ? com.adventnet.iam.internal.Util.getCurrentService().getServiceName() : "AaaServer"; //No I18N
		LogsThreadLocal.setOAuthClientZID(client.getClientZid());
		auditOAuth(remoteServiceName, String.valueOf(client.getClientZid()), client.getClientType(), zid, null, ipAddress, resp, null, userAgent,
				OAuthRefreshTokenStatus.getAuditStatusForGeneratingRefreshToken(status, true), System.currentTimeMillis(), null, false, -1, true);
		return (String) refreshTokenURI.getAttribute("Token");
	}

	public static String generateInternalOrgRefreshToken(String clientID, String zid, OAuthToken.ZIDType zidType, int soidtype, String[] scopes, String zaid, String ipAddress, String userAgent) throws ResourceException, OAuthException, IAMException
    {
        if(!Util.isValid(clientID))
        {
            throw new OAuthException(OAuthErrorCode.invalid_client);
        }
        String appGroupID = getOAuthGroupForClientID(clientID);
        OAuthClient authClient = oAuthInternalAPI.getOAuthClient(appGroupID, clientID, false);

        return generateInternalOrgRefreshToken(authClient,zid,zidType,soidtype,scopes,zaid,ipAddress,userAgent,null, 1);
    }

    
    /**
     * @param zid --> Service Org or App Zid
     * @param zidType --> Service Org or App Zid Type
     */
	public static String generateInternalOrgRefreshToken(OAuthClient client, String zid, OAuthToken.ZIDType zidType, int soidtype, String[] scopes, String zaid, String ipAddress, String userAgent, String handshakeId, int status) throws ResourceException, OAuthException
    {

		// Only APPACCOUNT_INTERNAL clients are accepted. The client-portal check below uses the
		// passed zaid, since there is no user here.
		if(null != client && client.getClientType() == OAuthClientType.APPACCOUNT_INTERNAL.getType())
		{

			String appGroupID = client.getParent().getOauthAppGroupId();
			boolean isclientportal=false;
	        if(ClientPortalUtil.isClientAccount(zaid)) {
	            if(ClientPortalUtil.isClientServer() || ClientPortalUtil.isSharedClientServer()) {
	                if(!appGroupID.equalsIgnoreCase(zaid) && !appGroupID.equalsIgnoreCase(AccountType.CLIENT.name())) {
	                    throw new OAuthException(OAuthErrorCode.invalid_client);
	                }
	            }else {
	                throw new OAuthException(OAuthErrorCode.invalid_request);
	            }
	            isclientportal=true;
	        }
	        if(IAMUtil.getCurrentRequest() != null) {
	            ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
	            userAgent = IAMUtil.getUserAgent(IAMUtil.getCurrentRequest());
	        } else {
	            isValidIPforOAuthAudit(ipAddress);
	        }

			// Unlike the user path, the caller's zid type and org type are stored directly on the
			// token. No org info entries are added and no approval step runs.
			OAuthRefreshToken.Builder accBuilder = OAuthRefreshToken.newBuilder().setUserZid(zid).setZidType(zidType.getZidTypeAsInt()).setIsActive(status).setOrgType(soidtype);

			// The audit operation is always derived from the status; no override exists here.
			OAuthAuditOpeation operation =  OAuthRefreshTokenStatus.getAuditStatusForGeneratingRefreshToken(status, true);

			if(status != 1)
			{
				if(!Util.isValid(handshakeId))
				{
					throw new IAMException(IAMException.IAMErrorCode.Z103);
				}
					handshakeId = client.getClientZid()+"_"+handshakeId;
	
					OAuthInternalToken auditDetials = OAuthInternalToken.newBuilder().setTokenName("handshake.id").setTokenValue(handshakeId).build();
					accBuilder.addOAuthInternalToken(auditDetials);
				
			}
			String value = OAuth2Util.getClientPropertyValue(client, OAuthClientPropertiesConstants.OAUTH_INTERNAL_SCOPES_FETCH_FROM_CLIENT.getOAuthClientProperty());
			if(!Boolean.parseBoolean(value))
			{
					List<ScopeDetails> scopeDetails;
					boolean scopeCheckDone = false;
					if(client.getOAuthClientScopesList() != null && !client.getOAuthClientScopesList().isEmpty())
					{
						// Default client scopes are resolved against the org zid.
						scopeDetails = OAuthScope.getOAuthDefaultScope(zid, client.getOAuthClientScopesList(), OAuthRequestType.INTERNAL);
						scopeCheckDone = true;
					}
					else
					{
						scopeDetails = OAuthScope.getasScopeDetails(OAuthScope.getScopesDetail(scopes,false));
					}
					if(scopeDetails == null || scopeDetails.isEmpty())
					{
						throw new OAuthException(OAuthErrorCode.invalid_scope);
					}
					for(ScopeDetails scope : scopeDetails)
					{
						if(!scopeCheckDone && !OAuthScope.isRequestedScopeAccessableToUser(zid, scope.getScopeID(), scope.getOperationsAsInt(), scope.getScopeExposedType(), OAuthRequestType.INTERNAL))
						{
							throw new OAuthException(OAuthErrorCode.restricted_scope);
						}
						OAuthRefreshTokenScopes.Builder authScope = OAuthRefreshTokenScopes.newBuilder().setScopeId(scope.getScopeID()).setAllowedOperations(scope.getOperationsAsInt());
						accBuilder.addOAuthRefreshTokenScopes(authScope);
					}
			}
			OAuthRefreshTokenURI refreshTokenURI = OAuthResource.getOAuthRefreshTokenURI(appGroupID, client.getClientId());
			String resp = refreshTokenURI.POST(accBuilder.build()).getResourceInstance();
			if(handshakeId != null && BeanProxy.isCacheEnabled()) {
	            MemCacheKey key = MemCacheInternalUtil.getHandShakeToTokenMapping(handshakeId);
	            MemCacheInternalUtil.putString(MemCacheConstants.OPTIONAL_POOL, key, resp);
	        }
			String remoteServiceName = (com.adventnet.iam.internal.Util.getCurrentService() != null) ? com.adventnet.iam.internal.Util.getCurrentService().getServiceName() : "AaaServer";

			LogsThreadLocal.setOAuthClientZID(client.getClientZid());
			// The zaid is null, and the final flag is true, marking an org-zid token.
			auditOAuth(
	        		remoteServiceName,
	        		String.valueOf(client.getClientZid()), 
			    	client.getClientType(), 
			    	zid,
			    	null, 
			    	ipAddress, 
			    	resp, 
			    	null,
			    	userAgent, 
			    	operation, 
			    	System.currentTimeMillis(), 
			    	null, 
			    	isclientportal,
			    	-1,
			    	true);
			return (String) refreshTokenURI.getAttribute("Token");
		}
		else
		{
			throw new OAuthException(OAuthErrorCode.invalid_client);
		}

    }
	
    /**
     * Both internal client types may exchange a refresh token. The client id is used for the group
     * lookup without a prior validity check.
     */
    public static String generateInternalAccessToken(String clientID, String zid, String refreshToken, String ipAddress, String userAgent) throws ResourceException, OAuthException, IAMException
    {
    	String appGroupID = getOAuthGroupForClientID(clientID);
        OAuthClient authClient = oAuthInternalAPI.getOAuthClient(appGroupID, clientID, false);
        if(authClient != null && ( (authClient.getClientType() == OAuthClientType.APPACCOUNT_INTERNAL.getType()) || (authClient.getClientType() == OAuthClientType.USER_INTERNAL.getType() )))
        {
            // Lookups use only the token hash, never the raw token.
            String tokenhash = getTokenHash(refreshToken, true);

            OAuthRefreshToken refToken = oAuthInternalAPI.getRefreshToken(appGroupID, clientID, tokenhash, true);
            if(refToken==null)
            {
            	// When the hash is not found under this client, a configured older client is
            	// tried, keyed by this client's zid, e.g. "oauth.internal.1000.RT.mig" for zid
            	// 1000. The old token is cloned onto this client only if its owner zid matches the
            	// given zid; otherwise the lookup still counts as not found.
            	String oldclient = AccountsConfiguration.getConfigurationValue("oauth.internal."+authClient.getClientZid() +".RT.mig" );
            	if(oldclient!=null)
            	{
            		OAuthRefreshToken oldrefToken = oAuthInternalAPI.getRefreshToken(appGroupID, oldclient, tokenhash, true);
            		if(oldrefToken!=null && zid.equalsIgnoreCase(oldrefToken.getUserZid()))
            		{
            			refToken = cloneInternalRefreshToken(authClient,oldrefToken,ipAddress,userAgent,zid);
            		}
	
            	}
            }
            if(refToken != null)
            {
                String zaid = null;
                boolean isclientportal=false;
                // An invalid zid skips the owner check; a valid one must match the token owner,
                // ignoring case.
                if(Util.isValid(zid) && !zid.equalsIgnoreCase(refToken.getUserZid())) {
                    throw new OAuthException(OAuthErrorCode.invalid_user);
                }
                // Only tokens with active status 1 can be exchanged, so handshake-pending tokens
                // are rejected.
                if(refToken.getIsActive() != 1)
                {
                	throw new OAuthException(OAuthErrorCode.inactive_refreshtoken);
                }
                // The user already on the thread-local takes precedence; otherwise the user is
                // loaded by the token's zid. A missing or inactive user is rejected with
                // invalid_user.
                if(refToken.getZidType() == 1) {
                    User createdUser = ThreadLocalObjects.getThreadLocal("user") != null ? (User)ThreadLocalObjects.getThreadLocal("user") : USERAPI.getUserFromZUID(refToken.getUserZid());
                    if(createdUser == null || !createdUser.isActive())
                    {
                        throw new OAuthException(OAuthErrorCode.invalid_user);
                    }

                    zaid = createdUser.getZaid();
                    if(ClientPortalUtil.isClientAccount(zaid)) {
                        if(ClientPortalUtil.isClientServer() || ClientPortalUtil.isSharedClientServer()) {
                            if(!appGroupID.equalsIgnoreCase(zaid) && !appGroupID.equalsIgnoreCase(AccountType.CLIENT.name())) {
                                throw new OAuthException(OAuthErrorCode.invalid_client);
                            }
                        }else {
                            throw new OAuthException(OAuthErrorCode.invalid_request);
                        }
                        isclientportal=true;
                    }
                }

                // The access token carries the owner zid, the zid type and the refresh token
                // reference; org info entries are copied one to one.
                OAuthAccessToken.Builder accBuilder = OAuthAccessToken.newBuilder().setUserZid(refToken.getUserZid()).setZidType(refToken.getZidType());
				accBuilder.setRefreshToken(refToken.getRefreshToken());
               
                List<OAuthRefreshTokenOrgInfo> orgInfo = refToken.getOAuthRefreshTokenOrgInfoList();
                for(OAuthRefreshTokenOrgInfo info: orgInfo)
    		    {
    		    	OAuthAccessTokenOrgInfo.Builder org = OAuthAccessTokenOrgInfo.newBuilder().setServiceName(info.getServiceName()).setZid(info.getZid()).setZidtype(info.getZidtype());
    		    	accBuilder.addOAuthAccessTokenOrgInfo(org);			
    		    }
                
        		LogsThreadLocal.setOAuthClientZID(authClient.getClientZid());
                // The token is posted under the refresh token's own parent group and client.
                OAuthAccessTokenURI accessTokenURI = OAuthResource.getOAuthAccessTokenURI(refToken.getParent().getOauthAppGroupId(), refToken.getParent().getClientId());
                OAuthAccessTokenURI resp = accessTokenURI.POST(accBuilder.build());
                // zaid stays null unless the token has zid type 1.
                LogsThreadLocal.encryptAndSetUserInfo(refToken.getRefreshToken(), refToken.getUserZid(), zaid);
            	String remoteServiceName = (com.adventnet.iam.internal.Util.getCurrentService() != null) ? com.adventnet.iam.internal.Util.getCurrentService().getServiceName() : "AaaServer";
                // The request values override the passed ones, but unlike the generate paths, no
                // IP check is made when there is no request.
                if(IAMUtil.getCurrentRequest() != null) {
                    ipAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
                    userAgent = IAMUtil.getUserAgent(IAMUtil.getCurrentRequest());
                }

                // The audit passes the refresh token hash, and the final flag follows the token's
                // zid type.
                auditOAuth(
        		remoteServiceName, 
        		String.valueOf(authClient.getClientZid()),
                authClient.getClientType(), 
                refToken.getUserZid(), 
                zaid, 
                ipAddress, 
                resp.getResourceInstance(), 
                tokenhash, 
                userAgent, 
                OAuthAuditOpeation.GENERATE_ACCESSTOK_REFRESH, 
                System.currentTimeMillis(), 
                null, 
                isclientportal,
                -1,
                OAuthToken.ZIDType.getzidType(refToken.getZidType()).isOrgZidType());

                return (String) accessTokenURI.getAttribute("Token");
            }
            else
            {
                // An unknown token with no migrated match is reported as invalid_code.
                throw new OAuthException(OAuthErrorCode.invalid_code);
            }
        }
        else
        {
            throw new OAuthException(OAuthErrorCode.invalid_client);
        }

    }

    // The claim is looked up under the parent OpenID client when one is configured
    public static String getUserClaimID(String zuid, OAuthClient client) throws ResourceException {
        // The parent OpenID client, when set, takes precedence over this client's own ZID.
        String clientZid = getClientPropertyValue(client, OAuthClientPropertiesConstants.OAUTH_OPEN_ID_PARENT_CLIENT.getOAuthClientProperty());
        if (clientZid == null) {
            clientZid = String.valueOf(client.getClientZid());
        }
        return com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthOpenIdClaim(getAppGroupIDFromClientZID(clientZid), clientZid, zuid);
    }
    
    private static String getJWT(String zuid,OAuthParams oauthParams,String accessToken,String tokenInfo,JSONObject serviceBasedConf,OIDCJWTCreator jwtCreator) throws ResourceException, OAuthException{
        
        // Callers may pass a prepared creator. Otherwise a fresh one is used.
        if (jwtCreator == null) {
            jwtCreator = new OIDCJWTCreator();
        }
        
        // The issuer is switched to the org context only when a parent ZAID is present. Otherwise
        // the creator keeps its own issuer.
        if(oauthParams.getParentZaid() != null) {
            jwtCreator.setIssuer(DiscoveryEnum.issuer.getUrl(null,oauthParams.getOrgContext()));
        }

        User user             = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(zuid);
        
        jwtCreator.setUserBasedCliams(user);
        jwtCreator.setClientBasedClaims(user,oauthParams.getOAuthClientObject());
        jwtCreator.setAtHash(accessToken);
        
        // A session id is set only with token info, outside read-only mode, and when a
        // back-channel logout URL is configured.
        if(tokenInfo!= null && !RESTUtil.isReadOnlyMode()){
            String url = (String) OAuth2Util.getServiceBasedClaims(oauthParams.getOAuthClientObject(), oauthParams.getOIDCApp(), OIDCConstants.OIDCServiceBasedConfs.OAUTH_OIDC_BACKCHANNEL_LOGOUT);
            if(url!=null){
                jwtCreator.setSessionId(OAuthDBUtil.createSessionIdForCurrentSession(user.getZaid(),zuid,tokenInfo,oauthParams.getOAuthClientObject()));
            }
        }

        Object serviceConf;
        // On a Charm server needing profile claims, the launch context replaces the configured
        // custom-claims source.
        if(OAuthScope.isCharmServer && jwtCreator.isProfileNeeded()){
            serviceConf = OIDCJWTCreator.getLaunchServiceContext();
        }
        else{
            serviceConf = OAuth2Util.getServiceBasedClaims(oauthParams.getOAuthClientObject(), oauthParams.getOIDCApp(), OIDCConstants.OIDCServiceBasedConfs.FETCH_ID_TOKEN_CUSTOM_CLAIMS);
        }
        
        if(serviceConf != null){
            jwtCreator.fetchAndSetCustomCliams(serviceConf, zuid, serviceBasedConf);
        }

				// Adds the organization's custom user fields to the ID token
        if (user.getZaid().equalsIgnoreCase(AccountsConfiguration.getConfiguration("custom.fields.handling", "-1"))) {
            // Any failure here is logged and the ID token is built without these fields.
            try {
               Service ser = com.adventnet.iam.internal.Util.SERVICEAPI.getService("ZohoOne");
               AccountsProto.Account.AppAccount.AppAccountService appAccountService = Accounts.getAppAccountServiceURI(user.getZaid(), "_@DOUBLE_SLASH@", Integer.valueOf(AccountsConstants.OrgType.ONE.getType())).GET();
               if (appAccountService != null) {
                   String url = ser.getWebUrl() + "/api/v1/internal/serviceinteg/orgs/" + appAccountService.getParent().getZaaid()
                           + "/users/" + user.getZuid() + "?filter_tafe=true";
                   String iscSignature = SecurityUtil.sign();
                   Map<String, String> headers = new HashMap<String, String>();
                   headers.put("ZS-SystemAuthorization", "SystemAuth " + iscSignature);
                   // The signature always goes in the header and is added as a query parameter too
                   // when enabled.
                   if (com.adventnet.iam.internal.Util.isParamIscSignatureEnabled()) {
                       url = url + "&iscsignature=" + iscSignature;
                   }
                   String resp = CSUtil.connectAndGet(url, headers);
                   LOGGER.log(Level.FINE, "response received {0}", resp);
                   JSONObject obj = new JSONObject(resp);
                   JSONObject users = obj.getJSONObject("users");
                   JSONArray userObj = users.getJSONArray("customfields");
                   Map<String, Object> customFields = new HashMap<String, Object>();
                   for (int i = 0; i < userObj.length(); i++) {
                       JSONObject customObj = (JSONObject) userObj.getJSONObject(i);
                       // A repeated field_name overwrites the earlier value.
                       customFields.put(customObj.getString("field_name"), customObj.get("field_value"));
                   }
                   jwtCreator.setCustomClaims(customFields);
               }
            } catch (Exception e) {
               LOGGER.log(Level.WARNING, "Exception while getting custom fields", e);
            }
        }

    
    return jwtCreator.buildJWT(oauthParams.getParentZaid());
}
    
    public static OAuthResponse generateAccessTokenFromRefershToken(
    	OAuthParams oauthParams) throws ResourceException,IAMException,OAuthException {

        AccountsInternalConst.OAuthConstants.OAuthAccessGrantType gtype = oauthParams.getGrantType();
	    OAuthResponse response = new OAuthResponse();
        if (gtype != null && (gtype == OAuthAccessGrantType.refresh_token || gtype == OAuthAccessGrantType.update_scopes_token)) {
        	
            String refreshToken = (String) oauthParams.getCode();
            if (!Util.isValid(refreshToken)) {
                response.setErrorMessage(OAuthErrorCode.invalid_code);
                
            }
            else {
                OAuthClient authClient = oauthParams.getOAuthClientObject();
                OAuthRefreshToken refToken = oauthParams.getOAuthRefreshToken();
                // The token may already be loaded into the params. Otherwise look it up under this
                // client's app group.
                if (refToken == null) {
                    refToken = com.adventnet.iam.internal.Util.oAuthInternalAPI.getRefreshToken(authClient.getParent().getOauthAppGroupId(), oauthParams.getClientId(), refreshToken, false);
                }
                if(refToken == null)
	            {
	            	// A token not found under this client is retried under OLD_OAUTH_CLIENT_ID, if
	            	// the client has one, and migrated.
	            	String oldClientId = getClientPropertyValue(authClient,OAuthClientPropertiesConstants.OLD_OAUTH_CLIENT_ID.getOAuthClientProperty());	// No I18N
	            	if(oldClientId != null)
	            	{
	            		OAuthRefreshToken oldrefToken = com.adventnet.iam.internal.Util.oAuthInternalAPI.getRefreshToken(getOAuthGroupForClientID(oldClientId), oldClientId, refreshToken, false);
	            		if(oldrefToken != null)
                        {
                            if(oldrefToken.getOAuthRefreshTokenKeyList() != null)
                            {
                                for(OAuthRefreshTokenKey refKey : oldrefToken.getOAuthRefreshTokenKeyList())
                                {
                                    if("is_migrated".equals(refKey.getKeyName()) && "true".equalsIgnoreCase(refKey.getKeyValue()))
                                    {
                                        response.setErrorMessage(OAuthErrorCode.access_denied);
                                        response.setStatusCode(401);
                                        return response;
                                    }
                                }
                            }
	            			String deleteTokenonMig = getClientPropertyValue(authClient,OAuthClientPropertiesConstants.DELETE_TOKEN_ON_MIGRATION.getOAuthClientProperty());	// No I18N
                            // With DELETE_TOKEN_ON_MIGRATION unset, the clone is asked to drop the
                            // old token (true).
                            String newRefreshToken = cloneRefreshToken(authClient, oldrefToken,deleteTokenonMig != null ? Boolean.parseBoolean(deleteTokenonMig) : true,oauthParams.getRequestIP(), oauthParams.getUserAgent(240));	// No I18N
		                    response.setRefreshToken(newRefreshToken);
                            try
                            {
                        		OAuthRefreshTokenKey key = OAuthRefreshTokenKey.newBuilder().setKeyName("is_migrated").setKeyValue("true").build();	//No I18N
		                        // If marking fails it is only logged and the clone is still
		                        // returned, so the old token stays unmarked.
		                        OAuthResource.getOAuthRefreshTokenKeyURI(oldrefToken.getParent().getOauthAppGroupId(), oldrefToken.getParent().getClientId(), oldrefToken.getRefreshToken()).POST(key);
		                    }
		                    catch(Exception e)
		                    {
		                    	LOGGER.log(Level.INFO,"Exception while putting the refresh token key ", e);	// No I18N		              	
		                    }
		                    // Re-read the cloned token under the new client so the checks below
		                    // run on it rather than on the old token.
		                    refToken = com.adventnet.iam.internal.Util.oAuthInternalAPI.getRefreshToken(authClient.getParent().getOauthAppGroupId(), authClient.getClientId(), newRefreshToken, false);
	            		} else {
                            LOGGER.log(Level.INFO, "The refresh token received {0}", oldClientId);    // No I18N
                        }
	            	}
	            }
                if (refToken != null) {
	                // zaid is resolved before the active check because the device access check
	                // needs it.
	                String zaid = CSUtil.getZAIDFromZuid(refToken.getUserZid());
	                LogsThreadLocal.encryptAndSetUserInfo(refToken.getRefreshToken(),refToken.getUserZid(),zaid);
                    boolean isMobileapp = isMobileApp(authClient);
                    if (refToken.getIsActive() == 1) {
                        // Only the whitelist switch clears this flag. Every other denial below
                        // returns the response at once.
                        boolean grantAccess = true;
                        User u = null;
                        try {
                            // Only USER-type tokens load a user. For any other type u stays null
                            // and every user, device and IP check is skipped before issuing.
                            if(refToken.getZidType() == OAuthToken.ZIDType.USER.getZidTypeAsInt()){
                                u = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(refToken.getUserZid());
                            }
                        } catch (IAMException e) {
                            LOGGER.log(Level.WARNING, null, e);
                        }
                        if (u != null) {
                            if (!u.isActive()) {
                                response.setErrorMessage(OAuthErrorCode.inactive_user);
                                return response;
                            }
                            // Users not allowed ISC auth and not in a client-portal account are
                            // treated as unconfirmed. Mobile apps sending x_mobileapp_migrated get
                            // an unconfirmed-user token instead of an error.
                            if (!com.adventnet.iam.internal.Util.isISCAuthAllowedUser(u, false) && !ClientPortalUtil.isClientAccount(u.getZaid())) {
                                if(isMobileapp && oauthParams.getParameter("x_mobileapp_migrated") != null) {
                                    return getUnConfirmedMobileUserToken(response,u,refToken,oauthParams);
                                }
                                response.setErrorMessage(OAuthErrorCode.unconfirmed_user);
                                return response;
                            }
                            else {
                                // This header is honoured only for mobile apps or clients with the
                                // unconfirmed-announcement property set to true. A confirmed user
                                // gets already_verified, and any other client gets
                                // nonconfigured_client.
                                if(oauthParams.getHeader("X-MOBILE-UNCONFIRMED-TOKEN") != null ){

                                    boolean isConfigurationEnabled = isMobileapp || "true".equalsIgnoreCase(getClientPropertyValue(authClient,OAuthClientPropertiesConstants.OAUTH_UNCONFIRMED_ANNOUNCEMENT.getOAuthClientProperty()));
                                    if(isConfigurationEnabled){
                                        if(u.isConfirmed()){
                                            response.setErrorMessage(OAuthErrorCode.already_verified);
                                            return response;
                                        }
                                        else{
                                            return getUnConfirmedMobileUserToken(response,u,refToken,oauthParams);
                                        }
                                    }
                                    response.setErrorMessage(OAuthErrorCode.nonconfigured_client);
                                    return response;
                                }

                                ManagedDeviceDetails managedDevice = null;
                                String mdmToken = oauthParams.getHeader("X-MDM-Token");

                                OAuthClientCategory clientCategory = OAuthClientCategory.getOAuthClientCategory(authClient.getClientType());
                                // Device, whitelist and verification-mode checks run only for
                                // categories that need an IP check, or for mobile apps. Other
                                // clients go straight to token issue.
                                if (clientCategory.isIPCheckRequired() || isMobileapp) {
                                    managedDevice = IAMUtil.validateAndGetDeviceDetails(mdmToken);
                                    if(managedDevice != null){
                                        // A temporary block only denies this call. A permanent
                                        // block also calls deleteRefreshToken with reason
                                        // device_token_blocked.
                                        switch (managedDevice.getStatus()) {
                                            case TEMPORARLY_BLOCKED :
                                                response.setErrorMessage(OAuthErrorCode.unauthorized_device);
                                                return response;
                                            case PERMANENT_BLOCKED : 
                                                deleteRefreshToken(oauthParams.getOAuthClientObject(), refToken,OAuthTokenRevokeReason.device_token_blocked,u.getZaid(),oauthParams.isClientPortal());
                                                response.setErrorMessage(OAuthErrorCode.unauthorized_device);
                                                return response;
                                            default:
                                                break;
                                        }
        
                                        // A RESTRICTED device must also allow this org (zaid from
                                        // line 192) and this user.
                                        if(managedDevice.getRestrictedType() == ManagedDeviceRestrictedType.RESTRICTED && !managedDevice.checkForDeviceAccess(IAMUtil.getLong(zaid),refToken.getUserZid())){
                                            response.setErrorMessage(OAuthErrorCode.unauthorized_device);
                                            return response;
                                        }
                                    }
        
        
                                    // Whitelist state is looked up only for EXTERNAL and
                                    // EXTERNAL_JS clients. Others stay NONE and go to verification
                                    // mode.
                                    ClientWhiteListedType wlType = ClientWhiteListedType.NONE ;
                                    if(clientCategory == OAuthClientCategory.EXTERNAL || clientCategory == OAuthClientCategory.EXTERNAL_JS){
                                        wlType = OAuth2Util.getClientWhiteListedType(u.getZaid(), refToken.getUserZid(), String.valueOf(authClient.getClientZid()));
                                    }
                                    // PERMANENTLY_RESTRICTED has no break and falls into
                                    // TEMPORARY_RESTRICTED, so both deny with access_denied_admin,
                                    // and the permanent case also calls deleteRefreshToken first.
                                    // Neither returns early; grantAccess false skips token issue.
                                    // Values not listed here behave like an allowed client.
                                    switch(wlType){
                                        case PERMANENTLY_RESTRICTED:
                                            deleteRefreshToken(oauthParams.getOAuthClientObject(), refToken,OAuthTokenRevokeReason.device_token_blocked,u.getZaid(),oauthParams.isClientPortal());
                                        case TEMPORARY_RESTRICTED:
                                            response.setErrorMessage(OAuthErrorCode.access_denied_admin);
                                            grantAccess = false;
                                            break;
                                        
                                        case NONE:
                                            // A null mode means the remote address is not allowed.
                                            // A mode carrying an IAM error code denies with that
                                            // code's description.
                                            DeviceVerificationMode vMode = IAMUtil.getUserVerificationMode(u, oauthParams.getRemoteAddr(),managedDevice);
                                            if (vMode == null) {
                                                response.setErrorMessage("IP_NOT_ALLOWED");
                                                return response;
                                            }
                                            if (vMode.getIAMErrorCode() != null) {
                                                response.setErrorMessage(vMode.getIAMErrorCode()
                                                        .getDescription());
                                                return response;
                                            }
                                        }
                                    }
                                }
                            }
                        if (grantAccess) {
                            String expiryProp = getClientPropertyValue(oauthParams.getOAuthClientObject(),OAuthClientPropertiesConstants.ACCESS_TOKEN_EXPIRY_TIME.getOAuthClientProperty());	// No I18N
                            // A client property overrides the default. A non-numeric value makes
                            // Long.parseLong throw NumberFormatException, which the catch below
                            // does not handle.
                            long expiryTime =  (expiryProp == null) ? getAccessTokenExpiry() :  Long.parseLong(expiryProp);
                            try {
                                if (gtype == OAuthAccessGrantType.refresh_token) {
                                    boolean isJWTEnabled = "true".equalsIgnoreCase(getClientPropertyValue(oauthParams.getOAuthClientObject(),OAuthClientPropertiesConstants.JWT_OAUTH_ENABLED.getOAuthClientProperty()));
                                    if (!isJWTEnabled) {
                                        response.setAccessToken(generateAccessToken(oauthParams, refToken,
                                                expiryTime));
                                    } else {
                                        response.setAccessToken(generateAccessTokenByJWT(oauthParams, refToken,
                                                expiryTime));
                                   }
                                    response.setExtraClaims(getExtraAccessTokenClaims(oauthParams, refToken));
                                    // The int cast wraps for values above Integer.MAX_VALUE
                                    // (2,147,483,647, about 24.8 days in milliseconds).
                                    response.setExpires((int) expiryTime);
                                    if (oauthParams.getAppDeviceId() != null) {
                                        response.setDeviceId(oauthParams.getAppDeviceId());
                                    }
                                    // External clients get the requested scope echoed back.
                                    // Otherwise the scope comes from the REFRESH_TOKEN_SCOPES key,
                                    // where the last matching key wins and no match leaves it
                                    // unset.
                                    if(OAuthConstants.OAuthClientType.isExternalClinetType(authClient.getClientType()))
                                    {
                                    	if(oauthParams.getParameter("scope") != null)
                                    	{
                                    		response.setScopeList(oauthParams.getScopeAsString());
                                    	}
                                    	else
                                    	{
	                                    	List<OAuthRefreshTokenKey> rfKeys = refToken.getOAuthRefreshTokenKeyList();
	                                    	for(OAuthRefreshTokenKey key : rfKeys)
	                                    	{
	                                    		if(key.getKeyName().equals("REFRESH_TOKEN_SCOPES"))
	                                    		{
	                                    			response.setScopeList(key.getKeyValue());
	                                    		}
	                                    	}
                                    	}
                                    }
                                    response.setTokenType(OAuthConstants.OAuthTokenType.Bearer);
                                }
                                else if (gtype == OAuthAccessGrantType.update_scopes_token) {
                                    response.setAccessToken(generateScopeUpdateToken(oauthParams, refToken));
                                    response.setTokenType(OAuthConstants.OAuthTokenType.update_scope);
                                    // Fixed at 600000, ten minutes on the same millisecond scale
                                    // as the default expiry, and not configurable per client.
                                    response.setExpires((int) 600000L);
                                }
                        } catch (OAuthException e) {

                            LOGGER.log(Level.WARNING,
                                    "exception while using access code.. ", e);
                            response.setErrorMessage(e.getErrorCode());
                            return response;
                        }
                    }
                }
                else {
                        // For a mobile app sending x_mobileapp_migrated_s2 on an inactive USER
                        // token, a temp token of type actrefToken is issued with 300 as its
                        // lifetime argument. It carries the refresh token, client id, zuid and app
                        // client id, and a URL for it is returned. inactive_refreshtoken is still
                        // set as the error.
                        if(isMobileapp && refToken.getZidType() == OAuthToken.ZIDType.USER.getZidTypeAsInt() && oauthParams.getHeader("x_mobileapp_migrated_s2") != null) {
                            User user = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(refToken.getUserZid());
                            JSONObject jsonUserTempData = new JSONObject();
                            jsonUserTempData.put("refresh_token",refToken.getRefreshToken());
                            jsonUserTempData.put("client_id",refToken.getParent().getClientId());
                            jsonUserTempData.put("zuid",user.getZUID());
                            jsonUserTempData.put("APP_CID",oauthParams.getAppOriginalClientID());
                            String token = CSPersistenceAPIImpl.generateTempToken(IAMUtil.getCurrentRequest(),user.getZaid(),user.getZuid(), jsonUserTempData.toString(), true, 300, TokenType.actrefToken.name());
                            response.setExtraMessage("inc_token", token);
                            response.setExtraMessage("inc_url", "/oauth/v2/mobile/inactive/token?inc_token="+token);
                        }
                        response.setErrorMessage(OAuthErrorCode.inactive_refreshtoken);
                    }
                }
	            else {
	                // Still no token after the old-client fallback, so the code is reported
	                // invalid.
	                response.setErrorMessage(OAuthErrorCode.invalid_code);
	            }
            }
	    }
        else {
            // Only refresh_token and update_scopes_token grants are handled here.
            response.setErrorMessage(OAuthErrorCode.invalid_grant);
        }
	    return response;
    }

    /**
     * The default is 60 * 60 * 1000 = 3,600,000, one hour in milliseconds, unless acc.token.expiry
     * is configured.
     */
    public static long getAccessTokenExpiry() {
        return (long)AccountsConfiguration.getConfigurationTyped("acc.token.expiry", 60 * 60 * 1000l);
    }

	private static JSONObject getExtraAccessTokenClaims(OAuthParams oauthparams,
			OAuthRefreshToken refToken) throws IAMException, OAuthException, ResourceException {
		String charmServiceName = OIDCJWTCreator.getLaunchServiceContext();
		// Claims are built only when the launch service context matches the custom scope's service
		// name. Otherwise the result is null.
		if (IAMUtil.isValid(charmServiceName) && oauthparams.getCustomScopeIntf() != null && charmServiceName.equalsIgnoreCase(oauthparams.getCustomScopeIntf().getServiceName())) {
			JSONObject tokenCliams = new JSONObject();
			JSONObject serviceBasedConfs = new JSONObject();
			JSONObject jobj = new JSONObject();
			String key = null;
			if(refToken.getOAuthRefreshTokenKeyCount() > 0) {
				// Only the first "l_p" key is used. With no such key, "extraUserInput" is put as
				// null.
				for(OAuthRefreshTokenKey refKey : refToken.getOAuthRefreshTokenKeyList()) {
					if(refKey.getKeyName().equals("l_p")) {
						key = refKey.getKeyValue();
						break;
					}
				}
			}
			jobj.put("extraUserInput", key);
			List<OAuthRefreshTokenOrgInfo> refTokenInfo = refToken.getOAuthRefreshTokenOrgInfoList();
			if(refTokenInfo != null) {
				for(OAuthRefreshTokenOrgInfo inf : refTokenInfo) {
					String serviceName = inf.getServiceName().toLowerCase();
					if(serviceName.equalsIgnoreCase(charmServiceName)) {
						// Only these zid types add a zid or app_id. Other types still register the
						// service entry without either.
						if(inf.getZidtype() == OAuthToken.ZIDType.APPACCOUNT.getZidTypeAsInt() || inf.getZidtype() == OAuthToken.ZIDType.SERVICEORG.getZidTypeAsInt()) {
							jobj.put("zid", inf.getZid());
						} else if (inf.getZidtype() == OAuthToken.ZIDType.APPLICATION_BASED.getZidTypeAsInt()) {
							jobj.put("app_id", inf.getZid());
						}
						// The same jobj is shared by every matching org entry, so a later entry
						// overwrites zid or app_id set by an earlier one.
						serviceBasedConfs.put(serviceName, jobj);
					}
				}
			}
			// This guarantees an entry under charmServiceName even when no org info matched or the
			// stored name differed only in case.
			serviceBasedConfs.put(charmServiceName, jobj);
			fetchAndSetAccessTokenClaims(null, tokenCliams, oauthparams, charmServiceName, serviceBasedConfs, refToken.getUserZid());
			return tokenCliams;
		}
		return null;
	}

	private static OAuthResponse getUnConfirmedMobileUserToken(OAuthResponse response, User user, OAuthRefreshToken refToken, OAuthParams oauthParams) throws ResourceException, OAuthException {
		OAuthRefreshTokenKey key = OAuthResource.getOAuthRefreshTokenKeyURI(refToken.getParent().getOauthAppGroupId(), refToken.getParent().getClientId(), (refToken.getRefreshToken()),"confirmation_code_count").GET();
		int count = 1;
		if(key != null) {
			count = IAMUtil.getInt(key.getKeyValue());
			count++;
		}

		// The stored count is incremented on every call, and the first call with no stored key
		// counts as 1. The eighth call (count 8) deletes the refresh token instead of issuing a
		// new temporary token.
		if(count > 7) {
			boolean isdeleted = deleteMobileRefreshToken(oauthParams.getOAuthClientObject(), refToken, user);
			// The error code tells the caller whether the token is now gone (invalid_mobile_code)
			// or still present with the limit reached.
			if(isdeleted) {
				response.setErrorMessage(OAuthErrorCode.invalid_mobile_code);
			} else {
				response.setErrorMessage(OAuthErrorCode.confirmation_limit_reached);
			}
			return response;
		}

		try {
			JSONObject job = new JSONObject();
			job.put("ZUID", user.getZUID());
			job.put("CID", refToken.getParent().getClientId());
			job.put("APP_CID", oauthParams.getAppOriginalClientID());
			String details = job.toString();
			// The temporary token lives 5*60*1000 = 300000 ms (5 minutes). Its details JSON binds
			// it to this user, this client and the app's original client id.
			String token = CSPersistenceAPIImpl.generateTempToken(user.getZaid(), user.getZuid(), details, true, 5*60*1000L, AccountsConstants.TokenType.mobile_uncomfirmed.name(), oauthParams.getUserAgent(200), oauthParams.getRemoteAddr(), null);
			response.setExtraMessage("unc_token", token);
			// The counter is stored only after the temporary token is created. If anything above
			// throws, the count is not advanced, but the caller still gets unconfirmed_user.
			OAuthResource.getOAuthRefreshTokenKeyURI(refToken.getParent().getOauthAppGroupId(),
					refToken.getParent().getClientId(),
					refToken.getRefreshToken(),
					"confirmation_code_count").POSTONPUT(OAuthRefreshTokenKey.newBuilder().
					setKeyName("confirmation_code_count").setKeyValue(String.valueOf(count)).build());
		} catch(Exception e) {
			LOGGER.log(Level.WARNING, null, e);
		}
		// This is set on every non-limit path, including when the token generation failed and was
		// only logged.
		response.setErrorMessage(OAuthErrorCode.unconfirmed_user);
		return response;
	}

	public static String getMDMTokenFromDigest(HttpServletRequest requset, String mdmTokenDigest, User user) {
		try {
			mdmTokenDigest = OAuthMobileSSOUtil.decryptWithAESForToken(mdmTokenDigest);
			// The decrypted value is expected as "<token>_<millis>", as built by
			// getMDMTokenDigest. A token that itself contains "_" gives more than two parts and
			// yields null.
			String[] data = mdmTokenDigest.split("_");
			if (data.length != 2 || SigninUtil.isDigestExpired(IAMUtil.getLong(data[1]))) {
				return null;
			}
			return data[0];

		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while decrypting MDM token digest ", e);
			return null;
		}
	}

	public static String getMDMTokenFromDigest(String mdmTokenDigest) {
		return getMDMTokenFromDigest(null, mdmTokenDigest, null);
	}

	/**
	 * The "mdmtoken-" form of an MDM token that carries a short secret: the token encrypted
	 * (AES/GCM) under the MDM label. Null when it cannot be encrypted.
	 */
	public static String getGCMEncryptionForMDMToken(String mdmToken) {
		try {
			return "mdmtoken-" + CryptoUtil.EAREncrypt(Util.getMdmEAREncLabel(), mdmToken, true);//No I18N
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while encrypting MDM token ", e);
			return null;
		}
	}

	public static String getMDMTokenDigest(String apiToken) throws Exception {
			// The current time is appended so the reader can check expiry. An invalid apiToken
			// gives null, not an exception.
			return Util.isValid(apiToken) ? "mdm-" + OAuthMobileSSOUtil.encryptWithAESForMDMToken(apiToken + "_" + System.currentTimeMillis()) : null;
	}

	private static String generateScopeUpdateToken(OAuthParams oAuthParams, OAuthRefreshToken refreshToken) throws ResourceException, OAuthException {
		OAuthAccessToken.Builder accBuilder = OAuthAccessToken.newBuilder().setUserZid(refreshToken.getUserZid()).setZidType(refreshToken.getZidType());
		accBuilder.setRefreshToken(refreshToken.getRefreshToken());
		ScopeDetails scopeDetail = (ScopeDetails) OAuthScope.getasScopeDetails(OAuthScope.getScopesDetail(new String[] {OAuthConstants.OAuthInternalScope.SCOPEUPDATE.name()}, false)).get(0);
		OAuthAccessTokenScopes.Builder authScope = OAuthAccessTokenScopes.newBuilder().setScopeId(scopeDetail.getScopeID());
		authScope.setAllowedOperations(scopeDetail.getOperationsAsInt());
		accBuilder.addOAuthAccessTokenScopes(authScope);
		// The scope-update access token expires after 10*60*1000 = 600000 ms (10 minutes). It
		// carries only the SCOPEUPDATE internal scope and is linked to the given refresh token.
		accBuilder.setExpiryTime(System.currentTimeMillis()+10*60*1000L);

		OAuthAccessTokenURI accessTokenURI = OAuthResource.getOAuthAccessTokenURI(refreshToken.getParent().getOauthAppGroupId(), refreshToken.getParent().getClientId());
		OAuthAccessTokenURI resp = accessTokenURI.POST(accBuilder.build());
		String zaid = CSUtil.getZAIDFromZuid(refreshToken.getUserZid());
		auditOAuth(oAuthParams.getOAuthClientObject(), refreshToken.getUserZid(), zaid, oAuthParams.getRemoteAddr(), resp.getResourceInstance(), refreshToken.getRefreshToken(), oAuthParams.getUserAgent(240), OAuthConstants.OAuthAuditOpeation.UPDATE_REFRESH_TOKEN_SCOPES, System.currentTimeMillis(), null, oAuthParams.isClientPortal());
		return (String) accessTokenURI.getAttribute("Token");
	}

	private static String generateRefreshToken(OAuthDeviceToken devttoken,OAuthParams oauthParams) throws ResourceException, OAuthException, IAMException {
		// A device token without scopes produces no refresh token, and null is returned.
		if(devttoken.getOAuthDeviceTokenScopesList() != null && !devttoken.getOAuthDeviceTokenScopesList().isEmpty()) {
			String refreshToken = oauthParams.getParameter("refresh_token");
			if(refreshToken != null) {
				String tokenHash = OAuth2Util.getTokenHash(refreshToken, true);
				OAuthRefreshToken refTok = com.adventnet.iam.internal.Util.oAuthInternalAPI.getRefreshToken(devttoken.getParent().getOauthAppGroupId(), devttoken.getParent().getClientId(), refreshToken, false);
				// An existing refresh token can be extended only by a device token of the same
				// user. Anything else is rejected as invalid_code.
				if(refTok == null || !refTok.getUserZid().equalsIgnoreCase(devttoken.getUserZid())) {
					throw new OAuthException(OAuthErrorCode.invalid_code);
				}
				Map<String,BitSet> existingScopes = new HashMap<>();
				if(refTok.getOAuthRefreshTokenScopesList() != null) {
					for(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes scop : refTok.getOAuthRefreshTokenScopesList()) {
						existingScopes.put(scop.getScopeId(), AccountsUtil.toBitSet(scop.getAllowedOperations()));
					}
				}
				List<OAuthDeviceTokenScopes> scopeList = devttoken.getOAuthDeviceTokenScopesList();
				for(OAuthDeviceTokenScopes scope : scopeList) {
					OAuthScope scopeObj = OAuthScope.getOAuthScope(scope.getScopeId());
					// This map is rebuilt for each device scope, so operations are merged only
					// among the ids of one scope object.
					Map<String,BitSet> allScopes = new HashMap<String,BitSet>();
					for(String sc : scopeObj.getScopeIds()) {
						if(allScopes.containsKey(sc)) {
							BitSet op = AccountsUtil.toBitSet(scope.getAllowedOperations());
							BitSet bs = allScopes.get(sc);
							op.or(bs);
							allScopes.put(sc, op);
						} else {
							allScopes.put(sc,  AccountsUtil.toBitSet(scope.getAllowedOperations()));
						}
					}
					for(Entry<String,BitSet> entry : allScopes.entrySet()) {
							OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes.Builder authScope = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes.newBuilder().setScopeId(entry.getKey()).setAllowedOperations(AccountsUtil.toInt(entry.getValue()));
							OAuthResource.getOAuthRefreshTokenScopesURI(devttoken.getParent().getOauthAppGroupId(), devttoken.getParent().getClientId(), tokenHash, scope.getScopeId()).POSTONPUT(authScope.build());
					}
				}
				String zaid = CSUtil.getZAIDFromZuid(devttoken.getUserZid());
				auditOAuth(oauthParams.getOAuthClientObject(), devttoken.getUserZid(), zaid, oauthParams.getRemoteAddr(), tokenHash, devttoken.getDeviceToken(), oauthParams.getUserAgent(240), OAuthConstants.OAuthAuditOpeation.UPDATE_SCOPE_MOBILEAPP, System.currentTimeMillis(), null, oauthParams.isClientPortal());
				// On this path the caller's own refresh token is returned unchanged; no new token
				// is created.
				return refreshToken;
			}
			OAuthRefreshToken.Builder accBuilder = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.newBuilder().setUserZid(devttoken.getUserZid()).setZidType(devttoken.getZidType());
			List<OAuthDeviceTokenScopes> scopeList = devttoken.getOAuthDeviceTokenScopesList();
			// This map is shared across all device scopes, so an id reached from several scopes
			// gets the union of their operations.
			Map<String,BitSet> allScopes = new HashMap<String,BitSet>();
			for(OAuthDeviceTokenScopes scope : scopeList) {
				OAuthScope scopeObj = OAuthScope.getOAuthScope((scope.getScopeId()));
				if(scopeObj == null) {
					// Scope ids that are unknown here are kept only if they name an internal
					// scope, with NONE operations. Any other unknown id is dropped.
					OAuthConstants.OAuthInternalScope intScope = OAuthConstants.OAuthInternalScope.getInternalscope(scope.getScopeId());
					if(intScope != null) {
						allScopes.put(scope.getScopeId(), AccountsUtil.toBitSet(OAuthTokenManager.OAuthScopeOperation.NONE.getValue()));
					}
				} else {
					for(String sc : scopeObj.getScopeIds()) {
						if(allScopes.containsKey(sc)) {
							BitSet op = AccountsUtil.toBitSet(scope.getAllowedOperations());
							BitSet bs = allScopes.get(sc);
							op.or(bs);
							allScopes.put(sc, op);
						} else {
							allScopes.put(sc,  AccountsUtil.toBitSet(scope.getAllowedOperations()));
						}
					}
				}
			}
			for(Entry<String,BitSet> entry : allScopes.entrySet()) {
				OAuthRefreshToken.OAuthRefreshTokenScopes.Builder authScope = OAuthRefreshToken.OAuthRefreshTokenScopes.newBuilder().setScopeId(entry.getKey()).setAllowedOperations(AccountsUtil.toInt(entry.getValue()));
				accBuilder.addOAuthRefreshTokenScopes(authScope);
			}
			List<OAuthDeviceTokenOrgInfo> orgInfoList = devttoken.getOAuthDeviceTokenOrgInfoList();
			if(orgInfoList != null && !orgInfoList.isEmpty()) {
				for(OAuthDeviceTokenOrgInfo orgInfo : orgInfoList) {
					OAuthRefreshTokenOrgInfo.Builder authScope = OAuthRefreshTokenOrgInfo.newBuilder().setZid(orgInfo.getZid()).setZidtype(orgInfo.getZidtype()).setServiceName(orgInfo.getServiceName());
					accBuilder.addOAuthRefreshTokenOrgInfo(authScope);
				}
			}
			
			OAuthRefreshTokenURI refreshURI = OAuthResource.getOAuthRefreshTokenURI(devttoken.getParent().getOauthAppGroupId(), devttoken.getParent().getClientId());
			OAuthRefreshTokenURI resp = refreshURI.POST(accBuilder.build());
			String zaid = CSUtil.getZAIDFromZuid(devttoken.getUserZid());
			auditOAuth(oauthParams.getOAuthClientObject(), devttoken.getUserZid(), zaid, oauthParams.getRemoteAddr(), resp.getResourceInstance(), devttoken.getDeviceToken(), oauthParams.getUserAgent(240), OAuthConstants.OAuthAuditOpeation.GENERATE_REFRESH_TOKEN, System.currentTimeMillis(), null, oauthParams.isClientPortal());
			// The new token string comes from the POSTed URI's "Token" attribute, not from the
			// stored record.
			return (String) refreshURI.getAttribute("Token");
		}
		return null;
	}
	
	/**
	 * Issues or extends a refresh token from a grant. Returns null when the grant carries no
	 * scopes. If the request already holds a refresh_token, the grant's scopes are merged into
	 * that token and the same string is returned. Otherwise a new token is stored and its value
	 * returned.
	 */
	private static String generateRefreshToken(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken grnttoken,OAuthGrantTokenInfo grntInfo, OAuthParams oauthParams) throws ResourceException, OAuthException, IAMException {
		
		if(grnttoken.getOAuthGrantTokenScopesList()==null || grnttoken.getOAuthGrantTokenScopesList().isEmpty()) {
			return null;
		}
		
		String refreshToken = 	oauthParams.getParameter("refresh_token");
		// Stored refresh tokens are looked up by this hash, not by the raw value.
		String tokenHash=getTokenHash(refreshToken,true);
		
		if(refreshToken!=null) {
			OAuthRefreshToken refTok = com.adventnet.iam.internal.Util.oAuthInternalAPI.getRefreshToken(grnttoken.getParent().getOauthAppGroupId(), grnttoken.getParent().getClientId(), tokenHash, true) ;
			// The presented token must exist and belong to the grant's user (compared ignoring
			// case). Otherwise the whole request fails with invalid_code.
			if(refTok!=null && refTok.getUserZid().equalsIgnoreCase(grnttoken.getUserZid())) {
				Map<String, BitSet> existingScopes = new HashMap<String,BitSet>();
				if(refTok.getOAuthRefreshTokenScopesList() != null) {
					for(Iterator<OAuthRefreshTokenScopes> scop =refTok.getOAuthRefreshTokenScopesList().iterator();scop.hasNext();) {
						OAuthRefreshTokenScopes next = scop.next();
						BitSet scopeBits = AccountsUtil.toBitSet(next.getAllowedOperations());
						existingScopes.put(next.getScopeId(),scopeBits);
					}
				}
				List<OAuthGrantTokenScopes> scopeList = grnttoken.getOAuthGrantTokenScopesList() ;
				for(OAuthGrantTokenScopes scope : scopeList) {
					BitSet ops = AccountsUtil.toBitSet(scope.getAllowedOperations());
					if(existingScopes.containsKey(scope.getScopeId())) {
						// Operations are unioned, never narrowed. For example, existing bits {0,2}
						// OR grant bits {1} gives {0,1,2}.
						ops.or(existingScopes.get(scope.getScopeId()));
					}
					OAuthRefreshTokenScopes.Builder authScope = OAuthRefreshTokenScopes.newBuilder().setScopeId(scope.getScopeId()).setAllowedOperations(AccountsUtil.toInt(ops));
					// Only scopes named in the grant are written. Scopes already on the token but
					// absent from the grant keep their old operations.
					OAuthResource.getOAuthRefreshTokenScopesURI(grnttoken.getParent().getOauthAppGroupId(), grnttoken.getParent().getClientId(),tokenHash,scope.getScopeId()).POSTONPUT(authScope.build());
				}
				String zaid = CSUtil.getZAIDFromZuid(grnttoken.getUserZid());
				// Audit errors here propagate to the caller, unlike in generateAccessToken.
				auditOAuth(oauthParams.getOAuthClientObject(), grnttoken.getUserZid(),zaid , oauthParams.getRemoteAddr(), tokenHash, grnttoken.getGrantToken(), oauthParams.getUserAgent(240), OAuthConstants.OAuthAuditOpeation.UPDATE_SCOPE_MOBILEAPP, System.currentTimeMillis(),null,oauthParams.isClientPortal());
				return refreshToken;
			} else {
				throw new OAuthException(OAuthException.OAuthErrorCode.invalid_code);
				}
		}
		else {
			// New-token path: grant scopes are copied as they are, with no merging.
			OAuthRefreshToken.Builder accBuilder = OAuthRefreshToken.newBuilder().setUserZid(grnttoken.getUserZid()).setZidType(grnttoken.getZidType()).setOrgType(grnttoken.getOrgType());
			List<OAuthGrantTokenScopes> scopeList = grnttoken.getOAuthGrantTokenScopesList() ;
			for(OAuthGrantTokenScopes scope : scopeList) {
				OAuthRefreshTokenScopes.Builder authScope = OAuthRefreshTokenScopes.newBuilder().setScopeId(scope.getScopeId()).setAllowedOperations(scope.getAllowedOperations());
				accBuilder.addOAuthRefreshTokenScopes(authScope);
			}
			
			List<OAuthGrantTokenOrgInfo> acceptedOrgs = grnttoken.getOAuthGrantTokenOrgInfoList();
			if(acceptedOrgs != null && !acceptedOrgs.isEmpty()) {
				for(OAuthGrantTokenOrgInfo org : acceptedOrgs) {
					OAuthRefreshTokenOrgInfo.Builder acceptedOrg = OAuthRefreshTokenOrgInfo.newBuilder().setZid(org.getZid()).setZidtype(org.getZidtype()).setServiceName(org.getServiceName());
					accBuilder.addOAuthRefreshTokenOrgInfo(acceptedOrg);
				}
			}
			
			OAuthClientType clientType = OAuthClientType.getClienType(oauthParams.getOAuthClientObject().getClientType());
			boolean isMobileClient = clientType.isInternalMobileClient();
			if(grntInfo!=null ) {
				
				if(isMobileClient) {
					// Mobile clients keep the grant's secret key on the token, and the device id
					// becomes the device name when present.
					accBuilder.addOAuthRefreshTokenKey(OAuthRefreshTokenKey.newBuilder().setKeyName("M_PRIVATE_KEY").setKeyValue(grntInfo.getSecretKey()));
					if(grntInfo.getDeviceId() != null) {
						accBuilder.setDeviceName(grntInfo.getDeviceId());
					}
				}else if (isMobileClient) {
					throw new OAuthException(OAuthException.OAuthErrorCode.duplicate_request);
				}
				
				// Self clients use the grant description as the device name.
				if(clientType == OAuthClientType.SELF_CLIENT) {
					accBuilder.setDeviceName(grntInfo.getDescription());
				}
				
				if(grntInfo.getScopes()!= null) {
					accBuilder.addOAuthRefreshTokenKey(OAuthRefreshTokenKey.newBuilder().setKeyName("REFRESH_TOKEN_SCOPES").setKeyValue(grntInfo.getScopes()));
				}
				
				if(grntInfo.getLaunchContextParam() != null) {
					accBuilder.addOAuthRefreshTokenKey(OAuthRefreshTokenKey.newBuilder().setKeyName("l_p").setKeyValue(grntInfo.getLaunchContextParam()));
				}
			}
			// Marks tokens issued through a public PKCE exchange.
			if(oauthParams.isPublicPKCERequest()) {
				accBuilder.addOAuthRefreshTokenKey(OAuthRefreshTokenKey.newBuilder().setKeyName("pkce_exge").setKeyValue("true"));
			}
			OAuthResource.OAuthRefreshTokenURI refreshURI =OAuthResource.getOAuthRefreshTokenURI(grnttoken.getParent().getOauthAppGroupId(),grnttoken.getParent().getClientId());
			OAuthResource.OAuthRefreshTokenURI resp = refreshURI.POST(accBuilder.build());
			String zaid = CSUtil.getZAIDFromZuid(grnttoken.getUserZid());
			auditOAuth(oauthParams.getOAuthClientObject(), grnttoken.getUserZid(),zaid , oauthParams.getRemoteAddr(), resp.getResourceInstance(), grnttoken.getGrantToken(), oauthParams.getUserAgent(240), OAuthConstants.OAuthAuditOpeation.GENERATE_REFRESH_TOKEN, System.currentTimeMillis(),null,oauthParams.isClientPortal());
			// The new token value is read from the URI after POST, while the audit records the
			// created resource instance.
			return (String) refreshURI.getAttribute("Token");
		}
	}
	
	/**
	 * expiryTime is a duration added to the current time. For example, 3600000 gives an expiry one
	 * hour from now. The refresh token is stored only as its hash, and only when hashing yields a
	 * valid value.
	 */
	private static org.json.JSONObject generateAccessToken(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken grnttoken, String refreshToken, OAuthParams oauthParams, long expiryTime) throws ResourceException, OAuthException   {

		OAuthAccessToken.Builder accBuilder = OAuthAccessToken.newBuilder().setUserZid(grnttoken.getUserZid()).setZidType(grnttoken.getZidType());
		accBuilder.setExpiryTime(System.currentTimeMillis() + expiryTime);
		
		String grntToken = refreshToken;
		String tokenHash = getTokenHash(grntToken,false);
		if(Util.isValid(tokenHash)) {
			accBuilder.setRefreshToken(tokenHash);
		}
		
		OIDCJWTCreator jwtCreator = null ;
		
		if( (grnttoken.getOAuthDeviceTokenScopesList()!=null) && (!grnttoken.getOAuthDeviceTokenScopesList().isEmpty())) {
			List<OAuthDeviceTokenScopes> scopeList = grnttoken.getOAuthDeviceTokenScopesList() ;
			Map<String, BitSet> allScopes = new HashMap<String,BitSet>();
			
			for(OAuthDeviceTokenScopes scope : scopeList) {
				// Scopes with no allowed operations are internal scopes and are never copied to
				// the access token. Only OIDC ones enable the id_token creator.
				if(scope.getAllowedOperations() == 0) {
					OAuthInternalScope intScope = OAuthInternalScope.getInternalscope(scope.getScopeId());
					if(intScope.isOIDCScope()) {
						if (jwtCreator == null) {
							jwtCreator = new OIDCJWTCreator();
						}
						jwtCreator.setOIDCRelatedInfo(intScope);
					}
				} else {
					// A scope group expands to its member scope ids. A member reached through
					// several groups gets the union of their operation bits.
					OAuthScope scopegrp = OAuthScope.getOAuthScope(scope.getScopeId()) ;
					for(String sc : scopegrp.getScopeIds()) {
						if(allScopes.containsKey(sc)) {
							BitSet op = AccountsUtil.toBitSet(scope.getAllowedOperations());
							BitSet bs =allScopes.get(sc);
							op.or(bs);
							allScopes.put(sc, op);
						} else {
							allScopes.put(sc,AccountsUtil.toBitSet(scope.getAllowedOperations()));
						}
					}
				}
			}
			
			for(Entry<String, BitSet> entry : allScopes.entrySet()) {
				OAuthAccessTokenScopes.Builder authScope = OAuthAccessTokenScopes.newBuilder().setScopeId(entry.getKey()).setAllowedOperations(AccountsUtil.toInt(entry.getValue()));
				accBuilder.addOAuthAccessTokenScopes(authScope);
			}
		} 
		List<OAuthDeviceTokenOrgInfo> orgInfoList = grnttoken.getOAuthDeviceTokenOrgInfoList() ;
		
		if(orgInfoList != null && !orgInfoList.isEmpty()) {
			for(OAuthDeviceTokenOrgInfo orgInfo : orgInfoList) {
				OAuthAccessTokenOrgInfo.Builder authScope = OAuthAccessTokenOrgInfo.newBuilder().setZid(orgInfo.getZid()).setZidtype(orgInfo.getZidtype()).setServiceName(orgInfo.getServiceName());
				accBuilder.addOAuthAccessTokenOrgInfo(authScope);
			}
		}
		
		// The device token is deleted before the access token is stored, so it cannot be redeemed
		// again even if the POST below throws.
		OAuthResource.getOAuthDeviceTokenURI(grnttoken.getParent().getOauthAppGroupId(), grnttoken.getParent().getClientId(), grnttoken.getDeviceToken()).DELETE();
		
		OAuthResource.OAuthAccessTokenURI accessTokenURI = OAuthResource.getOAuthAccessTokenURI(grnttoken.getParent().getOauthAppGroupId(), grnttoken.getParent().getClientId());
		
		OAuthResource.OAuthAccessTokenURI resp = accessTokenURI.POST(accBuilder.build());
		
		String zaid = CSUtil.getZAIDFromZuid(grnttoken.getUserZid());
		// An audit failure is only logged, so the token is still returned.
		try {	
			auditOAuth(oauthParams.getOAuthClientObject(), grnttoken.getUserZid(),zaid, oauthParams.getRemoteAddr(), resp.getResourceInstance(), tokenHash, oauthParams.getUserAgent(240), OAuthConstants.OAuthAuditOpeation.GENERATE_ACCESSTOK_GRANT,System.currentTimeMillis(),null,oauthParams.isClientPortal());
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while pushing OAuthaudit", e);
		}

		org.json.JSONObject tokenDetails = new org.json.JSONObject();
		tokenDetails.put("access_token", (String) accessTokenURI.getAttribute("Token"));
		
		//OIDC specific
		org.json.JSONObject serviceBasedConfs = null;
		// A launch service context takes precedence over the client's configured access-token
		// claims.
		Object serviceConfs = OIDCJWTCreator.getLaunchServiceContext();
		if(!IAMUtil.isValid(serviceConfs)) {
			serviceConfs = getServiceBasedClaims(oauthParams.getOAuthClientObject(), oauthParams.getOIDCApp(), OIDCConstants.OIDCServiceBasedConfs.FETCH_ACCESS_TOKEN_CUSTOM_CLAIMS);
		}
		if(IAMUtil.isValid(serviceConfs)) {
			serviceBasedConfs = new org.json.JSONObject();
			List<OAuthDeviceTokenOrgInfo> grntTokenInfo = grnttoken.getOAuthDeviceTokenOrgInfoList() ;
			if(grntTokenInfo != null) {
				for (OAuthDeviceTokenOrgInfo inf : grntTokenInfo) {
					// Service names are lowercased so that entries differing only in case share
					// one JSON object. App-account and service-org ids go under "zid",
					// application-based ids under "app_id", and any other type leaves the object
					// unchanged.
					String serviceName = inf.getServiceName().toLowerCase();
					org.json.JSONObject jobj ;
					if (serviceBasedConfs.has(serviceName)) {
						jobj = serviceBasedConfs.getJSONObject(serviceName);
					} else {
						jobj = new org.json.JSONObject();
					}
					if (inf.getZidtype() == OAuthToken.ZIDType.APPACCOUNT.getZidTypeAsInt() || inf.getZidtype() == OAuthToken.ZIDType.SERVICEORG.getZidTypeAsInt()) {
						jobj.put("zid", inf.getZid());
					} else if(inf.getZidtype() == OAuthToken.ZIDType.APPLICATION_BASED.getZidTypeAsInt()){
						jobj.put("app_id", inf.getZid());
					}
					serviceBasedConfs.put(serviceName, jobj);
				}
			}
		}
		
		fetchAndSetAccessTokenClaims(jwtCreator, tokenDetails, oauthParams, serviceConfs, serviceBasedConfs, grnttoken.getUserZid());
		
		// An id_token is produced only when an OIDC scope asked for email or profile.
		if (jwtCreator != null && (jwtCreator.isEmailNeeded() || jwtCreator.isProfileNeeded())) {
			tokenDetails.put("id_token", getJWT(grnttoken.getUserZid(), oauthParams, (String) accessTokenURI.getAttribute("Token"), null, serviceBasedConfs, jwtCreator));
		}

		return tokenDetails ;
	}

	/**
	 * Creates an access token for the given OAuth grant token. This method
	 * handles the entire process of access token generation, including
	 * persistence and audit. This performs,
	 * <ol>
	 *   <li>Removing the grant token object</li>
	 *   <li>Creating access token object</li>
	 *   <li>Saving the created access token object</li>
	 *   <li>Logging the access token generation in audit</li>
	 * </ol>
	 * 
	 * @param grnttoken The grant token for which the access token should be created
	 * 
	 * @return The created access token details
	 */
	private static JSONObject generateAccessToken(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken grnttoken, OAuthGrantTokenInfo tknInfo,  String refreshToken, OAuthParams oauthParams, long expiryTime) throws ResourceException, OAuthException {
		// Create the access token
	
		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.Builder accBuilder = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.newBuilder().setUserZid(grnttoken.getUserZid()).setZidType(grnttoken.getZidType());
		// The expiry is absolute, now plus expiryTime in millis. For example, 3600000 expires one
		// hour after creation.
		accBuilder.setExpiryTime(System.currentTimeMillis() + expiryTime);
		if(Util.isValid(refreshToken))
		{
			accBuilder.setRefreshToken(refreshToken);
		}
		OIDCJWTCreator jwtCreator = null;
		switch (OAuthClientType.getClienType(oauthParams.getOAuthClientObject().getClientType())) {
		case SSO_MOBILEAPP:
			// For the mobile SSO client, a refresh token carrying the master scope skips this
			// block entirely. The stored access token then has no scopes and no org info.
			if (!(refreshToken!=null && OAuth2Util.isMasterScopePresent(getRefreshTokenObject(refreshToken)))) {
				if(grnttoken.getOAuthGrantTokenScopesList()!=null && !grnttoken.getOAuthGrantTokenScopesList().isEmpty())
				{
					List<OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes> scopeList = grnttoken.getOAuthGrantTokenScopesList();
					for(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes scope : scopeList)
					{
						OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes.Builder  authScope = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes.newBuilder().setScopeId(scope.getScopeId()).setAllowedOperations(scope.getAllowedOperations());
						accBuilder.addOAuthAccessTokenScopes(authScope);
						// Only scopes with zero allowed operations are checked for OIDC. The
						// creator is built lazily, so it stays null when no such scope exists and
						// no id_token is added.
						if(scope.getAllowedOperations() == 0) {
							final OAuthInternalScope intScope = OAuthInternalScope.getInternalscope(scope.getScopeId());
							if(intScope.isOIDCScope()) {
								if(jwtCreator == null) {
									jwtCreator = new OIDCJWTCreator();
								}
								jwtCreator.setOIDCRelatedInfo(intScope);
							}
						}
					}
				}
				List<OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo> acceptedOrgs = grnttoken.getOAuthGrantTokenOrgInfoList();
				if(acceptedOrgs!=null && !acceptedOrgs.isEmpty()) {
					for(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo org : acceptedOrgs) {
						OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo.Builder acceptedOrg = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo.newBuilder().setZid(org.getZid()).setZidtype(org.getZidtype()).setServiceName(org.getServiceName());
						accBuilder.addOAuthAccessTokenOrgInfo(acceptedOrg);
					}
				}		
			}
			break;
		default:
			if(grnttoken.getOAuthGrantTokenScopesList()!=null && !grnttoken.getOAuthGrantTokenScopesList().isEmpty())
			{
				
				List<OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes> scopeList = grnttoken.getOAuthGrantTokenScopesList();
				for(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes scope : scopeList)
				{
					OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes.Builder  authScope = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes.newBuilder().setScopeId(scope.getScopeId()).setAllowedOperations(scope.getAllowedOperations());
					accBuilder.addOAuthAccessTokenScopes(authScope);
					if(scope.getAllowedOperations() == 0) {
						final OAuthInternalScope intScope = OAuthInternalScope.getInternalscope(scope.getScopeId());
						if(intScope.isOIDCScope()) {
							if(jwtCreator == null) {
								jwtCreator = new OIDCJWTCreator();
							}
							jwtCreator.setOIDCRelatedInfo(intScope);
						}
					}
				}
			}
			List<OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo> acceptedOrgs = grnttoken.getOAuthGrantTokenOrgInfoList();
			if(acceptedOrgs!=null && !acceptedOrgs.isEmpty()) {
				for(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo org : acceptedOrgs) {
					OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo.Builder acceptedOrg = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo.newBuilder().setZid(org.getZid()).setZidtype(org.getZidtype()).setServiceName(org.getServiceName());
					accBuilder.addOAuthAccessTokenOrgInfo(acceptedOrg);
				}
			}
			break;
		}	
		// The grant token is deleted before the access token is saved, so each grant token can be
		// exchanged only once. If the POST below fails, the grant token is already gone and cannot
		// be retried.
		OAuthResource.getOAuthGrantTokenURI(grnttoken.getParent().getOauthAppGroupId(), grnttoken.getParent().getClientId(), grnttoken.getGrantToken()).DELETE();
		OAuthResource.OAuthAccessTokenURI accessTokenURI = OAuthResource.getOAuthAccessTokenURI(grnttoken.getParent().getOauthAppGroupId(), grnttoken.getParent().getClientId());
		OAuthAccessTokenURI resp = accessTokenURI.POST(accBuilder.build());

        String zaid = CSUtil.getZAIDFromZuid(grnttoken.getUserZid());
        //Audit accesstoken genaeration
        try {
            auditOAuth(oauthParams.getOAuthClientObject(), grnttoken.getUserZid(),zaid,oauthParams.getRemoteAddr(),resp.getResourceInstance(), refreshToken,oauthParams.getUserAgent(240), OAuthAuditOpeation.GENERATE_ACCESSTOK_GRANT,System.currentTimeMillis(),null,oauthParams.isClientPortal());
        }
        catch(Exception e) {
            LOGGER.log(Level.WARNING,"Exception while pushing OAuthaudit",e);
        }
        JSONObject tokenDetails = new JSONObject();
        // The token value is read from the access token URI after the POST.
        tokenDetails.put("access_token",(String)accessTokenURI.getAttribute("Token"));
        // Per-service org details and launch context input, passed on to the custom claims fetch
        JSONObject serviceBasedConfs = new JSONObject();
		// The launch service context wins over the client's configured service claims. The
		// configured ones are read only when no launch context is set.
		Object serviceConfs = OIDCJWTCreator.getLaunchServiceContext();
		if(!IAMUtil.isValid(serviceConfs))
		{
			serviceConfs = getServiceBasedClaims(oauthParams.getOAuthClientObject(),oauthParams.getOIDCApp(), OIDCServiceBasedConfs.FETCH_ACCESS_TOKEN_CUSTOM_CLAIMS);
		}	
		if(IAMUtil.isValid(serviceConfs)) {
			List<OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo> grntTokenInfo = grnttoken.getOAuthGrantTokenOrgInfoList();
			if(grntTokenInfo != null) {
				for(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo inf:grntTokenInfo) {
					// Service names are lowercased as keys, matching the lowercased lookup in
					// fetchAndSetAccessTokenClaims. Orgs of the same service merge into one entry.
					final String serviceName = inf.getServiceName().toLowerCase();
					JSONObject jobj = null;
					if(serviceBasedConfs.has(serviceName)) {
						jobj = serviceBasedConfs.getJSONObject(serviceName);
					}	
					else {
						jobj = new JSONObject();
					}
					// Org ids go under "zid" for app account and service org types and under
					// "app_id" for application-based ones. Other types leave an entry with no id.
					if (inf.getZidtype() == ZIDType.APPACCOUNT.getZidTypeAsInt() || inf.getZidtype() == ZIDType.SERVICEORG.getZidTypeAsInt()) {
						jobj.put("zid", inf.getZid());
					} else if (inf.getZidtype() == ZIDType.APPLICATION_BASED.getZidTypeAsInt()) {
						jobj.put("app_id", inf.getZid());
					}
					serviceBasedConfs.put(serviceName, jobj);
				}
			}
			if(OIDCJWTCreator.getLaunchServiceContext() != null) {
				// The extra user input is added only when both a launch service and a launch
				// context param are present. It merges into that service's entry.
				if(tknInfo.getLaunchContextParam() != null) {
					String charmServ = OIDCJWTCreator.getLaunchServiceContext();
					JSONObject jobj = null;
					if(serviceBasedConfs.has(charmServ)) {
						jobj = serviceBasedConfs.getJSONObject(charmServ);
					}	
					else {
						jobj = new JSONObject();
					}
					jobj.put("extraUserInput",tknInfo.getLaunchContextParam());
					serviceBasedConfs.put(charmServ,jobj);
				}
			}
			// Custom claims are fetched only when some service configuration exists.
			fetchAndSetAccessTokenClaims(jwtCreator,tokenDetails,oauthParams,serviceConfs,serviceBasedConfs,grnttoken.getUserZid());
		}
		// An id_token is returned only when an OIDC scope asked for email or profile.
		if(jwtCreator != null && (jwtCreator.isEmailNeeded() || jwtCreator.isProfileNeeded())) {
			tokenDetails.put("id_token", getJWT(grnttoken.getUserZid(), oauthParams, (String)accessTokenURI.getAttribute("Token"), tknInfo.getRawAdt(), serviceBasedConfs, jwtCreator));
		}
		return tokenDetails;
	}
	
	/*
	 * This method is used to fetch Access Token claims for fetch service based/normal service based both. For fetch service based, 
	 * serviceConfs maps each service name to its claims.
	 * */
	private static void fetchAndSetAccessTokenClaims(OIDCJWTCreator jwtCreator,JSONObject tokenDetails,OAuthParams oauthParams,Object serviceConfs,JSONObject serviceBasedConf,String userZid)throws JSONException,OAuthException,ResourceException
	{
		// A JSONObject maps each service name to its claim array. Any other value is taken as a
		// single service name and fetched with no claim list.
		if(serviceConfs instanceof JSONObject) {
			//fetch_service
			JSONObject serviceVsClaims = (JSONObject) serviceConfs;
			for(final String serviceName : serviceVsClaims.keySet()) {
				final JSONArray claims = serviceVsClaims.getJSONArray(serviceName);
				JSONObject servConf = null;
				if(serviceBasedConf != null) {
				 	servConf = serviceBasedConf.optJSONObject(serviceName.toLowerCase());
				}
				JSONObject jobj = OAuthCustomClaimsConnector.getExtraClaimsForOAuthAccessToken(serviceName,servConf,oauthParams.getClientId(),userZid,claims);
				// Services that return no claims are skipped. Claim keys are copied into the
				// response, so a key already present, including access_token, is replaced.
				if(jobj == null) {
					continue;
				}
				for(final String key : jobj.keySet()) {
					tokenDetails.put(key,jobj.get(key));
				}
			}
		}
		else {
			JSONObject servConf = null;
			if(serviceConfs != null) {
				servConf = serviceBasedConf.optJSONObject((String)serviceConfs);
			}
			JSONObject customClaims = OAuthCustomClaimsConnector.getExtraClaimsForOAuthAccessToken((String)serviceConfs,servConf,oauthParams.getClientId(),userZid,null);
			if(customClaims != null) {
				for(final String key : customClaims.keySet()) {
					tokenDetails.put(key,customClaims.get(key));
				}
			}
		}
	}
	
	
	/**
	 * Creates a JWT access token for the given refresh token. This method
	 * handles the entire process of access token generation, including
	 * scope checks, persistence and audit. This performs,
	 * <ol>
	 *   <li>Setting the token scopes and org details</li>
	 *   <li>Saving an access token object when JTI is enabled for the client</li>
	 *   <li>Logging the access token generation in audit</li>
	 * </ol>
	 * 
	 * @param refreshToken The refresh token for which the access token should be created
	 * 
	 * @return The created JWT access token
	 */
	private static String generateAccessTokenByJWT(OAuthParams oauthparams, OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken refreshToken, long expiryTime) throws ResourceException, OAuthException, IAMException {
		if(refreshToken!=null && refreshToken.getOAuthRefreshTokenScopesList()== null && !refreshToken.getOAuthRefreshTokenScopesList().isEmpty())
		{
			throw new OAuthException(OAuthException.OAuthErrorCode.invalid_scope);
		}
		boolean masterToken = false;
		OAuthJWTCreator jwtCreator = new OAuthJWTCreator();
		jwtCreator.setTokenDetails(refreshToken.getZidType(), refreshToken.getOrgType(), refreshToken.getUserZid());
		jwtCreator.setClientDetails(String.valueOf(oauthparams.getOAuthClientObject().getClientZid()), oauthparams.getOAuthClientObject().getClientType());
		switch (OAuthClientType.getClienType(oauthparams.getOAuthClientObject().getClientType())) {
		case SSO_MOBILEAPP:
			// The master scope result is kept so the audit can record the original app client.
			masterToken = OAuth2Util.isMasterScopePresent(refreshToken);
			// The mobile SSO client must send scopes on refresh; an empty request is rejected.
			if (oauthparams.getScopes()!=null && oauthparams.getScopes().length > 0) {
				jwtCreator.setScope(OAuthScope.getasScopeDetails(oauthparams.getScopesDetail()));
			}
			else {
				throw new OAuthException(OAuthException.OAuthErrorCode.invalid_scope);// invalid scope details
			}
			break;
		// Internal clients take their scopes from the client's own scope list only when this
		// property is "true". Otherwise the case falls through into default and is handled like
		// any other client, including the refresh token org info.
		case APPACCOUNT_INTERNAL://fallthrough
		case USER_INTERNAL:
			String value = OAuth2Util.getClientPropertyValue(oauthparams.getOAuthClientObject(), OAuthClientPropertiesConstants.OAUTH_INTERNAL_SCOPES_FETCH_FROM_CLIENT.getOAuthClientProperty());
			if(Boolean.parseBoolean(value)){
				List<ScopeDetails> scopeDetails = OAuthScope.getOAuthDefaultScope(refreshToken.getUserZid(), oauthparams.getOAuthClientObject().getOAuthClientScopesList(), OAuthRequestType.INTERNAL);
				jwtCreator.setScope(scopeDetails);
				break;
			}
		default:
			List<OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes> scopeList = refreshToken.getOAuthRefreshTokenScopesList();
			// Requested scopes must all be held by the refresh token; any non-null result from the
			// missed-scope check is rejected with invalid_scope. With no scopes requested, every
			// refresh token scope is placed in the JWT.
			if(oauthparams.getScopes() !=null && oauthparams.getScopes().length > 0) {
				final List<OAuthScopeDetails> scpDetails = getMissedScopesForUser(oauthparams.getScopesDetail(), scopeList);
				if(scpDetails != null ) {
					// invalid scopes
					throw new OAuthException(OAuthException.OAuthErrorCode.invalid_scope);
				}
				jwtCreator.setScope(OAuthScope.getasScopeDetails(oauthparams.getScopesDetail()));
			}
			else {
				//set scope
				jwtCreator.setScopes(scopeList);
			}
			List<OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo> userAcceptedOrgs = refreshToken.getOAuthRefreshTokenOrgInfoList();
			if(userAcceptedOrgs != null && !userAcceptedOrgs.isEmpty()) {
				jwtCreator.setUserOrgInfoDetails(userAcceptedOrgs);
			}
			break;
		}				
		OAuthAuditOpeation ops = OAuthAuditOpeation.GENERATE_ACCESSTOK_REFRESH;
		// Refreshes from a new mobile SSO login with a child app id are audited under their own
		// operation.
		if (oauthparams.hasChildAppID() && (oauthparams.isNewMobileSSOLogin())) {
			ops = OAuthAuditOpeation.GENERATE_ACCESSTOK_NEW_SSO_APP_REFRESH;
		}
        String zaid = CSUtil.getZAIDFromZuid(refreshToken.getUserZid());
        String apporiginalclientZid = null;
        if(masterToken){
        	apporiginalclientZid = oauthparams.getAppOriginalClientObject() != null ? String.valueOf(oauthparams.getAppOriginalClientObject().getClientZid()): null;  
        }

        // The refresh token value is set as the session id, tying the JWT to its refresh token.
        jwtCreator.setRefreshTokenSessionID(refreshToken.getRefreshToken());
        
        String jtiId = null;
        // An access token row is stored only when JTI is enabled for the client. Otherwise jtiId
        // stays null and the audit below records no token id.
        if(Boolean.parseBoolean(getClientPropertyValue(oauthparams.getOAuthClientObject(), OAuthClientPropertiesConstants.JTI_FOR_JWT_ENABLED.getOAuthClientProperty()))){
        	// The JTI is the generated code, a dash and the current millis in hex. For example,
        	// millis 1700000000000 gives the suffix 18bcfe56800.
        	jtiId = new StringBuilder(Generator.RandomCode.generate(30)).append('-').append(Long.toHexString(System.currentTimeMillis())).toString();
        	jwtCreator.setJTI(jtiId);
        	
        	OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.Builder accBuilder = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.newBuilder().setUserZid(refreshToken.getUserZid()).setZidType(refreshToken.getZidType());
            accBuilder.setExpiryTime(System.currentTimeMillis() + expiryTime)
                    .setRefreshToken(refreshToken.getRefreshToken())
                    .setAccessToken(jtiId);
            
            OAuthResource.getOAuthAccessTokenURI(oauthparams.getOAuthClientObject().getParent().getOauthAppGroupId(), oauthparams.getOAuthClientObject().getClientId()).POST(accBuilder.build());	
        }
        
        //Audit accesstoken generation
        auditOAuth(oauthparams.getOAuthClientObject(), refreshToken.getUserZid(), zaid,oauthparams.getRemoteAddr(), jtiId,refreshToken.getRefreshToken(),oauthparams.getUserAgent(240),ops,System.currentTimeMillis(),apporiginalclientZid,oauthparams.isClientPortal());
		// JWT access tokens are returned with a "jwt_" prefix.
		return "jwt_"+jwtCreator.buildJWT();
	}

	/**
	 * Builds an access token from a refresh token, posts it, rebinds the device record for
	 * internal mobile clients, audits the grant and returns the stored "Token" attribute.
	 */
	private static String generateAccessToken(OAuthParams oauthparams, OAuthRefreshToken refreshToken, long expiryTime) throws ResourceException, OAuthException, IAMException
	{
		if(refreshToken!=null && refreshToken.getOAuthRefreshTokenScopesList()==null && !refreshToken.getOAuthRefreshTokenScopesList().isEmpty())
		{
			throw new OAuthException(OAuthErrorCode.invalid_scope);
		}

		OAuthAccessToken.Builder accBuilder = OAuthAccessToken.newBuilder().setUserZid(refreshToken.getUserZid()).setZidType(refreshToken.getZidType());

		// expiryTime is a duration in milliseconds added to now, so 3600000 makes the token expire
		// one hour from issue.
		accBuilder.setExpiryTime(System.currentTimeMillis() + expiryTime);

		accBuilder.setRefreshToken(refreshToken.getRefreshToken());
		List<OAuthRefreshTokenScopes> scopeList = null;
		boolean masterToken=false;

		switch (OAuthClientType.getClienType(oauthparams.getOAuthClientObject().getClientType()))
		{
		case APPACCOUNT_INTERNAL:
		case USER_INTERNAL:
		case MOBILE_APP:
			break;
		case SSO_MOBILEAPP:
			// Only this branch sets masterToken, so the sub-client registration and the original
			// client zid in the audit apply only to SSO mobile apps.
			masterToken=isMasterScopePresent(refreshToken);

			// A refresh token with a master scope grants exactly the requested scopes. A master
			// token with no requested scopes is rejected, and without a master scope the refresh
			// token's scopes are copied and the request is ignored.
			if(oauthparams.getScopes()!=null && oauthparams.getScopes().length>0 && masterToken)
			{
				for(ScopeDetails sd:OAuthScope.getasScopeDetails(oauthparams.getScopesDetail()))
				{
					OAuthAccessTokenScopes authScope  = OAuthAccessTokenScopes.newBuilder().setScopeId(sd.getScopeID()).setAllowedOperations(sd.getOperationsAsInt()).build();
					accBuilder.addOAuthAccessTokenScopes(authScope);
				}
				break;
			}
			else if (masterToken)
			{
				throw new OAuthException(OAuthErrorCode.invalid_scope);
			}
			scopeList = refreshToken.getOAuthRefreshTokenScopesList();
			for(OAuthRefreshTokenScopes scope : scopeList)
			{
				OAuthAccessTokenScopes.Builder authScope  = OAuthAccessTokenScopes.newBuilder().setScopeId(scope.getScopeId()).setAllowedOperations(scope.getAllowedOperations());
				accBuilder.addOAuthAccessTokenScopes(authScope);
			}
			break;
		case APP_VERIFY_ORG:
		case APP_VERIFY_USER:
			OAuthMetaDataClient licClient = OAuthVerifyInstallUtil.getClientMapping(oauthparams.getOAuthClientObject().getClientDomain());
			if(licClient!=null)
			{
				OAuthAppInterface sanityChecker = licClient.getClassImpl();
				if(sanityChecker!=null)
				{
					if(sanityChecker!=null)
					{
						String zid=null;
						String zuid=null;
						String appId=null;
						OAuthToken.ZIDType zidType =OAuthToken.ZIDType.getzidType(refreshToken.getZidType());

						if(zidType==OAuthToken.ZIDType.USER)
						{
							zuid=refreshToken.getUserZid();
						}
						else if(refreshToken.getZidType()==OAuthToken.ZIDType.SERVICEORG.getZidTypeAsInt() || refreshToken.getZidType()==OAuthToken.ZIDType.APPACCOUNT.getZidTypeAsInt())
						{
							zid=refreshToken.getUserZid();
						}

						// appId is the zid of the org entry whose service name matches the
						// client's org type; if several match, the last one wins.
						if(refreshToken.getOAuthRefreshTokenOrgInfoCount()!=0)
						{
							OrgType oType = OrgType.valueOf(Integer.parseInt(licClient.getZid()), true, (zidType==OAuthToken.ZIDType.APPACCOUNT),(zidType==OAuthToken.ZIDType.SERVICEORG));
							if(oType==null)
							{
								// This break leaves the whole switch, so validateRequest and the
								// org info copy are both skipped and the token carries no scopes
								// or orgs.
								break;
							}
							for (OAuthRefreshTokenOrgInfo oInfo : refreshToken.getOAuthRefreshTokenOrgInfoList())
							{
								if(oInfo.getServiceName().equalsIgnoreCase(oType.getServiceName()))
								{
									appId=oInfo.getZid();
								}
							}
						}
						// Only one of zid and zuid is set, by zid type; other types pass both as
						// null. parseInt throws if the client zid is not numeric.
						sanityChecker.validateRequest(Integer.parseInt(licClient.getZid()), zid, zuid, appId);
					}

				}
				List <OAuthRefreshTokenOrgInfo> userAcceptedOrgs = refreshToken.getOAuthRefreshTokenOrgInfoList();
				if(userAcceptedOrgs!=null && !userAcceptedOrgs.isEmpty())
				{
					for (OAuthRefreshTokenOrgInfo org : userAcceptedOrgs) {
						OAuthAccessTokenOrgInfo.Builder acceptedOrg = OAuthAccessTokenOrgInfo.newBuilder()
								.setZid(org.getZid()).setZidtype(org.getZidtype())
								.setServiceName(org.getServiceName());
						accBuilder.addOAuthAccessTokenOrgInfo(acceptedOrg);
					}
				}
			}
			break;
		default:
			scopeList = refreshToken.getOAuthRefreshTokenScopesList();
			if(oauthparams.getScopes()!=null && oauthparams.getScopes().length>0)
			{
				List<OAuthScopeDetails> scpDetails =getMissedScopesForUser(oauthparams.getScopesDetail(),scopeList);
				// A null result is taken as nothing missing, so the requested scopes are granted
				// exactly as sent.
				if(scpDetails==null)
				{
					for(ScopeDetails sd:OAuthScope.getasScopeDetails(oauthparams.getScopesDetail()))
					{
						OAuthAccessTokenScopes authScope  = OAuthAccessTokenScopes.newBuilder().setScopeId(sd.getScopeID()).setAllowedOperations(sd.getOperationsAsInt()).build();
						accBuilder.addOAuthAccessTokenScopes(authScope);
					}
				}
				else if(AccountsConfiguration.getConfigurationTyped("throw.invalid.scope.on.missed.scope.cases", false))
				{
					throw new OAuthException(OAuthErrorCode.invalid_scope);
				}
				else
				{
					LOGGER.log(Level.SEVERE, "Invalid Scope sent for access token request. Client Id {0}, client type {1}, zuid of client {2}, refresh token zuid {3}", new Object[]{oauthparams.getOAuthClientObject().getClientId(), oauthparams.getOAuthClientObject().getZidType(), oauthparams.getOAuthClientObject().getZid(), refreshToken.getUserZid()});

					// Requested scopes are intersected with the refresh token's. Scopes absent
					// from the refresh token are dropped, and a scope requested twice keeps its
					// last operations. For example, refresh operations {0,1,2} and requested {1,3}
					// give {1}.
					Map<String,BitSet> itrMap =  new HashMap<String,BitSet>();

					for(ScopeDetails sd:OAuthScope.getasScopeDetails(oauthparams.getScopesDetail()))
					{
						itrMap.put(sd.getScopeID(), sd.getOperationsAsBitSet());
					}

					for(OAuthRefreshTokenScopes scope : scopeList)
					{
						if(!itrMap.containsKey(scope.getScopeId()))
						{
							continue;
						}
						BitSet refreshBitSet = AccountsUtil.toBitSet(scope.getAllowedOperations());
						BitSet giveBitset = itrMap.get(scope.getScopeId());
						refreshBitSet.and(giveBitset);//keep only the operations present in both sets
						OAuthAccessTokenScopes.Builder authScope = OAuthAccessTokenScopes.newBuilder().setScopeId(scope.getScopeId()).setAllowedOperations(AccountsUtil.toInt(refreshBitSet));
						accBuilder.addOAuthAccessTokenScopes(authScope);
					}
				}
			}
			else
			{
				// With no requested scopes the access token inherits every refresh token scope
				// unchanged.
				for(OAuthRefreshTokenScopes scope : scopeList)
				{
					OAuthAccessTokenScopes.Builder authScope  = OAuthAccessTokenScopes.newBuilder().setScopeId(scope.getScopeId()).setAllowedOperations(scope.getAllowedOperations());
					accBuilder.addOAuthAccessTokenScopes(authScope);
				}
			}

			List <OAuthRefreshTokenOrgInfo> userAcceptedOrgs = refreshToken.getOAuthRefreshTokenOrgInfoList();
			if(userAcceptedOrgs!=null && !userAcceptedOrgs.isEmpty())
			{
				for (OAuthRefreshTokenOrgInfo org : userAcceptedOrgs) {
					OAuthAccessTokenOrgInfo.Builder acceptedOrg = OAuthAccessTokenOrgInfo.newBuilder()
							.setZid(org.getZid()).setZidtype(org.getZidtype())
							.setServiceName(org.getServiceName());
					accBuilder.addOAuthAccessTokenOrgInfo(acceptedOrg);
				}
			}
			break;
		}
		// The token is stored under the refresh token's own app group and client, not under the
		// requesting client object.
		OAuthAccessTokenURI accessTokenURI = OAuthResource.getOAuthAccessTokenURI(refreshToken.getParent().getOauthAppGroupId(), refreshToken.getParent().getClientId());
		OAuthAccessTokenURI resp = accessTokenURI.POST(accBuilder.build());

		OAuthAuditOpeation ops = OAuthAuditOpeation.GENERATE_ACCESSTOK_REFRESH;
		if(oauthparams.hasChildAppID() && oauthparams.isNewMobileSSOLogin())
		{
			ops = OAuthAuditOpeation.GENERATE_ACCESSTOK_NEW_SSO_APP_REFRESH;
		}

		// Any failure in the device handling is logged and swallowed, because the access token is
		// already posted and must still be returned.
		if(OAuthClientType.getClienType(oauthparams.getOAuthClientObject().getClientType()).isInternalMobileClient())
		{
			try{
				String tokenDeviceId = refreshToken.getDeviceName();
				String appDeviceId = oauthparams.getAppDeviceId();
				boolean flag = false;
				OAuthMobileDetails mobileDetails = OAuthMobileSSOUtil.getAppDetails(oauthparams.getClientId());

				if(Util.isValid(tokenDeviceId))
				{
					try
					{
						// A stored device name that parses as JSON holds device details; anything
						// else is handled below as a plain device id.
						JSONObject deviceDetailsFromDevice = new JSONObject(tokenDeviceId);
						if(Util.isValid(appDeviceId)){
							flag = true;
							deviceDetailsFromDevice.put(MobileDeviceDetails.MDM_TOKEN.getJsonKey(), oauthparams.getHeader("X-MDM-Token"));
							// NOT_CONFIGURED means the app has no device id, so the stored one is
							// kept.
							if(!appDeviceId.equalsIgnoreCase("NOT_CONFIGURED"))
							{
								deviceDetailsFromDevice.put(MobileDeviceDetails.DEVICE_ID.getJsonKey(),appDeviceId);
							}
							tokenDeviceId = OAuthDBUtil.addOrModifyUserDevice(deviceDetailsFromDevice,mobileDetails.getDevice().getAppType());
							// The refresh token is rebound to whatever id the device store
							// returns.
							OAuthResource.getOAuthRefreshTokenURI(refreshToken.getParent().getOauthAppGroupId(), refreshToken.getParent().getClientId(), refreshToken.getRefreshToken()).PUT(OAuthRefreshToken.newBuilder().setDeviceName(tokenDeviceId).build());  
						}

					}
					catch (JSONException e) 
					{
						if(Util.isValid(appDeviceId))
						{
							flag = true;
							//token device is normal registration
							if(tokenDeviceId.equalsIgnoreCase("NOT_CONFIGURED") && appDeviceId.equalsIgnoreCase("NOT_CONFIGURED"))
							{
								tokenDeviceId = OAuthDBUtil.addOrModifyUserDevice(null, "", "",oauthparams.getHeader("X-MDM-Token"),mobileDetails.getDevice().getAppType());
								OAuthResource.getOAuthRefreshTokenURI(refreshToken.getParent().getOauthAppGroupId(), refreshToken.getParent().getClientId(), refreshToken.getRefreshToken()).PUT(OAuthRefreshToken.newBuilder().setDeviceName(tokenDeviceId).build());
								OAuthDBUtil.deleteClientFromUserDevice("NOT_CONFIGURED",refreshToken.getRefreshToken());
							}
							else if(appDeviceId.equalsIgnoreCase("NOT_CONFIGURED"))
							{
								LOGGER.log(Level.SEVERE, "Should not come here: refresh token of client : {0}",new Object[]{refreshToken.getParent().getClientId()});
							}
							else if(!tokenDeviceId.equalsIgnoreCase(appDeviceId))
							{
								LOGGER.log(Level.SEVERE, "device token from mobile app and device token of refresh token mismatch: deviceId mobileapp {0}, deviceId refreshtoken {1}",new Object[]{appDeviceId,tokenDeviceId});
								String deviceName="";
								String deviceModel ="";
								// The old device's name and model are decoded from base64 and
								// carried to the app's id before the token moves and the old
								// binding is removed.
								OAuthMobileUserDevice mobileDeviceId = OAuthDBUtil.getUserDevice(tokenDeviceId);
								if(mobileDeviceId !=null)
								{		deviceName=new String(CodecUtil.BASE64_DECODE(mobileDeviceId.getDeviceName()));
								deviceModel=new String(CodecUtil.BASE64_DECODE(mobileDeviceId.getDeviceModel()));		
								}
								OAuthDBUtil.addOrModifyUserDevice(appDeviceId,deviceName,deviceModel,oauthparams.getHeader("X-MDM-Token"),mobileDetails.getDevice().getAppType());
								OAuthResource.getOAuthRefreshTokenURI(refreshToken.getParent().getOauthAppGroupId(), refreshToken.getParent().getClientId(), refreshToken.getRefreshToken()).PUT(OAuthRefreshToken.newBuilder().setDeviceName(appDeviceId).build());

								OAuthDBUtil.deleteClientFromUserDevice(tokenDeviceId,refreshToken.getRefreshToken());
								tokenDeviceId = appDeviceId;					
							}
						}
					} 
					// flag is set only when the app sent a device id, so client access is recorded
					// only then.
					if(flag)
					{
						OAuthDBUtil.addAccessedClientsToUserDevice(tokenDeviceId, oauthparams.getOAuthClientObject(), refreshToken.getRefreshToken(), refreshToken.getUserZid());
						if(masterToken && !oauthparams.getAppOriginalClientID().equals(oauthparams.getClientId()))
						{
							OAuthDBUtil.addOrDeleteSubClientForOneAuthApp(tokenDeviceId,refreshToken.getUserZid(), String.valueOf(oauthparams.getOAuthClientObject().getClientZid()), oauthparams.getAppOriginalClientID(), true);//isAdd=true
						}
					}
					// The resolved id is written back even when flag is false, as long as the
					// token had a device name.
					oauthparams.setAppDeviceId(tokenDeviceId);
				}
			}catch(Exception e)
			{
				LOGGER.log(Level.WARNING,null,e);
			}
		}
		String zaid = CSUtil.getZAIDFromZuid(refreshToken.getUserZid());
		String apporiginalclientZid = null;
		// The original client zid is audited only for master tokens and stays null when no
		// original client object is present.
		if(masterToken) {
			apporiginalclientZid = oauthparams.getAppOriginalClientObject() != null ? String.valueOf(oauthparams.getAppOriginalClientObject().getClientZid()) : null ;
		}
		auditOAuth(oauthparams.getOAuthClientObject(), refreshToken.getUserZid(), zaid, oauthparams.getRemoteAddr(), resp.getResourceInstance(), refreshToken.getRefreshToken(), oauthparams.getUserAgent(240), ops, System.currentTimeMillis(), apporiginalclientZid, oauthparams.isClientPortal());
		// The token string is read from the URI the POST was made on, not from the response.
		return (String) accessTokenURI.getAttribute("Token");
	}

	/**
	 * Null-safe: returns true if any refresh token scope is a master scope, and false for a null
	 * token or an empty scope list.
	 */
	public static boolean isMasterScopePresent(OAuthRefreshToken refToken) {
		if(refToken != null)
		{	
			List<OAuthRefreshTokenScopes> tknScopes = refToken.getOAuthRefreshTokenScopesList();
			if(tknScopes != null && !tknScopes.isEmpty())
			{
				for(OAuthRefreshTokenScopes sc : tknScopes)
				{
					if(OAuthInternalScope.isMasterScope(sc.getScopeId())){						
						return true;
					}
				}
			}
		}
		return false;

	}

	public static OAuthAccessToken getOAuthAccessToken(String clientID, String accessToken) throws ResourceException {
		// Tokens are stored by hash, so the raw token is hashed before lookup.
		accessToken = getTokenHash(accessToken, true);
		return OAuthResource.getOAuthAccessTokenURI(getOAuthGroupForClientID(clientID), clientID, accessToken).GET();
	}

	public static OAuthClient getOAuthClientDetails (String clientZid, String oauthTokenHash , String serviceName) throws OAuthException
	{
		List<String> scpLIst =	OAuthScope.getAllOAuthScope(serviceName);
		if(scpLIst == null )
		{
			throw new OAuthException(OAuthErrorCode.invalid_scope);
		}

		Criteria scpCrt = new Criteria(RESOURCE.OAUTHACCESSTOKENSCOPES.SCOPE_ID, Comparator.IN, scpLIst);
		Criteria crt = new Criteria(RESOURCE.OAUTHACCESSTOKEN.ACCESS_TOKEN, oauthTokenHash );
		Criteria orgcrt =  new Criteria(RESOURCE.OAUTHACCESSTOKENORGINFO.SERVICE_NAME,serviceName);
		String spaceID = getOAuthGroupForAccessTokenHash(oauthTokenHash);
	
		OAuthClient client  = null;
		try
		{
			OAuthAccessToken accToken = null;
			if(clientZid == null)
			{
				// The client id is not known yet, so _@DOUBLE_SLASH@ is passed in its place.
				// One access token is fetched to find the client id associated with it.
				OAuthAccessToken toktmp = OAuthResource.getOAuthAccessTokenURI(spaceID, "_@DOUBLE_SLASH@").getQueryString().setCriteria(crt).build().GET();
				if(toktmp != null)
				{
					// refetch client again , since we have client information , so that we will not get other access tokens in response
					client = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(spaceID,toktmp.getParent().getClientId(),false);
				}
			}
			
			else
			{
				client = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(spaceID, clientZid, true);
			}
			
			if(client == null)
			{
				throw new OAuthException(OAuthErrorCode.invalid_code);
			}
			
			OIDCAppVO oidcApp = null;
			
			if(client.getZidType()==3)
			{
			
				oidcApp = com.adventnet.iam.internal.Util.appAccountVOAPI.getOIDCApp(getAppAccountOrgType(client.getParent().getOauthAppGroupId()), client.getParent().getOauthAppGroupId(),client.getZid() );
			}
			
			validateClient(false, client, ClientPortalUtil.isClientServer(),oidcApp);
			boolean fetchFromRefreshToken =true;
			boolean isRTneeded = false;
			
			// Cases fall through on purpose. APPACCOUNT_INTERNAL sets isRTneeded, USER_INTERNAL
			// may then clear fetchFromRefreshToken, and both end in the MOBILE_APP fetch. A
			// MOBILE_APP client therefore always loads its refresh token and takes scopes from it.
			switch(OAuthConstants.OAuthClientType.getClienType(client.getClientType()))
			{
				case APPACCOUNT_INTERNAL:
					isRTneeded=true;
					
				case USER_INTERNAL:
					
					String value = OAuth2Util.getClientPropertyValue(client, AccountsInternalConst.OAuthClientPropertiesConstants.OAUTH_INTERNAL_SCOPES_FETCH_FROM_CLIENT.getOAuthClientProperty());

					if(Boolean.parseBoolean(value)) {

						fetchFromRefreshToken=false;
					}

				case MOBILE_APP :


					accToken = (OAuthAccessToken) OAuthResource.getOAuthAccessTokenURI(client.getParent().getOauthAppGroupId(), client.getClientId(), oauthTokenHash)
							.addSubResource(RESOURCE.OAUTHACCESSTOKENORGINFO.table(), orgcrt)
							.GET();
					
					if(accToken != null)
					{
						// setScopesToAccessTokenObject reads refresh token 0 when
						// fetchFromRefreshToken is true, so the refresh token must be added to the
						// client before that call.
						if(isRTneeded || fetchFromRefreshToken)
						{
							OAuthRefreshToken refToken= com.adventnet.iam.internal.Util.oAuthInternalAPI.getRefreshToken(client.getParent().getOauthAppGroupId(),client.getClientId(),accToken.getRefreshToken(),true);
							client = client.toBuilder().addOAuthRefreshToken(refToken).build();
						}
						accToken = OAuth2Util.setScopesToAccessTokenObject(accToken, client, fetchFromRefreshToken,scpLIst,serviceName);
					}

					break;
					
				// for app verify clients the customer's implementation does its own sanity checks

				case APP_VERIFY_ORG:
					
					isRTneeded=true;
				
				case APP_VERIFY_USER:

					accToken = (OAuthAccessToken) OAuthResource.getOAuthAccessTokenURI(client.getParent().getOauthAppGroupId(), client.getClientId(), oauthTokenHash)
							.addSubResource(RESOURCE.OAUTHACCESSTOKENORGINFO.table(), orgcrt)
							.GET();

					if(accToken!= null)
					{
						String parentClient= client.getClientDomain();

						if(isRTneeded)
						{
							OAuthRefreshToken refToken= com.adventnet.iam.internal.Util.oAuthInternalAPI.getRefreshToken(client.getParent().getOauthAppGroupId(),client.getClientId(),accToken.getRefreshToken(),true);
							client = client.toBuilder().addOAuthRefreshToken(refToken).build();
						}

						OAuthMetaDataClient  oAuthMetaDataClient = OAuthVerifyInstallUtil.getClientMapping(parentClient);

						OAuthAppInterface sanityChecker = oAuthMetaDataClient.getClassImpl();

						if(sanityChecker != null)
						{

							String zid = null,zuid = null,appId = null;

							// Only one of zid or zuid is filled, chosen by the token's zid type.
							// For any other zid type, both reach validateRequest as null.
							if(accToken.getZidType() == ZIDType.USER.getZidTypeAsInt())
							{
								zuid = accToken.getUserZid();
							}
							else if(accToken.getZidType() == ZIDType.SERVICEORG.getZidTypeAsInt() || accToken.getZidType() == ZIDType.APPACCOUNT.getZidTypeAsInt()) {
								zid = accToken.getUserZid();
							}

							if(accToken.getOAuthAccessTokenOrgInfoCount() != 0)
							{
								// The loop does not break, so if several org entries match the
								// service name ignoring case, the last one's zid becomes appId.
								for(OAuthAccessToken.OAuthAccessTokenOrgInfo oInfo :accToken.getOAuthAccessTokenOrgInfoList() ) {
									if(oInfo.getServiceName().equalsIgnoreCase(serviceName)) {
										appId = oInfo.getZid();
									}
								}
							}
							
							// Integer.parseInt throws NumberFormatException if the mapped zid is
							// not numeric. That exception is not caught here.
							sanityChecker.validateRequest(Integer.parseInt(oAuthMetaDataClient.getZid()), zid, zuid, appId);
						}

						accToken = OAuthVerifyInstallUtil.setScopesForAppVerify(accToken,oAuthMetaDataClient,serviceName);
					}

					break;

				default:

					// Only this path filters scopes in the query, keeping just those whose id is
					// in scpLIst. The other paths filter scopes in setScopesToAccessTokenObject or
					// setScopesForAppVerify instead.
					accToken = (OAuthAccessToken) OAuthResource.getOAuthAccessTokenURI(client.getParent().getOauthAppGroupId(), client.getClientId(), oauthTokenHash)
							.addSubResource(RESOURCE.OAUTHACCESSTOKENSCOPES.table(), scpCrt)
							.addSubResource(RESOURCE.OAUTHACCESSTOKENORGINFO.table(), orgcrt)
							.GET();
					if(accToken != null)
					{
						// The refresh token is attached only for org zid types that carry a valid
						// refresh token reference.
						if(ZIDType.getzidType(accToken.getZidType()).isOrgZidType() && Util.isValid(accToken.getRefreshToken()))
						{
							OAuthRefreshToken refToken= com.adventnet.iam.internal.Util.oAuthInternalAPI.getRefreshToken(client.getParent().getOauthAppGroupId(),client.getClientId(),accToken.getRefreshToken(),true);
							client = client.toBuilder().addOAuthRefreshToken(refToken).build();
						}
					}
					break;
			}

			if(accToken != null)
			{
				// A token with none of this service's scopes is rejected as invalid_scope rather
				// than returned empty.
				if(accToken.getOAuthAccessTokenScopesCount() == 0)
				{
					throw new OAuthException(OAuthErrorCode.invalid_scope);
				}
				// For user tokens, the user must still hold an access grant for this client, even
				// though the access token itself was found.
				if(ZIDType.USER.getZidTypeAsInt() == accToken.getZidType())
				{
					String zaid = CSUtil.getZAIDFromZuid(accToken.getUserZid());
					if(Accounts.getOAuthAccessGrantURI(zaid, accToken.getUserZid(), client.getClientZid()).GET() == null)
					{
						throw new OAuthException(OAuthErrorCode.unauthorized_client);
					}
				}
				return client.toBuilder().addOAuthAccessToken(accToken).build();
			}
		}
		catch (ResourceException e)
		{
			LOGGER.log(Level.WARNING,"exception while getting access token", e);
			throw new OAuthException(OAuthErrorCode.invalid_code);
		}
		
		// Reached when no access token matched the hash. client is non-null here, because a null
		// client threw earlier.
		if(client.getOAuthAccessTokenList().isEmpty())
		{
			throw new OAuthException(OAuthErrorCode.invalid_code);
		}
		return client;
	}
	

	public static OAuthClient getOAuthClientDetails(String oauthToken) throws OAuthException{

		Criteria crt = new Criteria(RESOURCE.OAUTHACCESSTOKEN.ACCESS_TOKEN, oauthToken);
		OAuthClient client  = null;
		try{
			String spaceID = getOAuthGroupForAccessTokenHash(oauthToken);

			OAuthAccessToken toktmp = OAuthResource.getOAuthAccessTokenURI(spaceID, "_@DOUBLE_SLASH@").getQueryString().setCriteria(crt).build().GET();
			if(toktmp != null)
			{
				client = (OAuthClient) OAuthResource.getOAuthClientURI(spaceID,toktmp.getParent().getClientId())
						.getQueryString()
						.setCriteria(crt)
						.addSubResource(RESOURCE.OAUTHACCESSTOKEN.table(), new Criteria(RESOURCE.OAUTHACCESSTOKEN.ACCESS_TOKEN,oauthToken))
						.build()
						.GET();
			}
			if(client != null)
			{
				// The client is fetched with only the access token matching this hash as a
				// subresource, so the first entry is that token.
				OAuthAccessToken accToken = client.getOAuthAccessTokenList().get(0);
				if(ZIDType.USER.getZidTypeAsInt() == accToken.getZidType())
				{
					String zaid = CSUtil.getZAIDFromZuid(accToken.getUserZid());
					if(Accounts.getOAuthAccessGrantURI(zaid, accToken.getUserZid(), client.getClientZid()).GET() == null)
					{
						throw new OAuthException(OAuthErrorCode.unauthorized_client);
					}
				}
			}
		}
		catch (ResourceException e)
		{
			LOGGER.log(Level.WARNING,"exception while getting access token", e);
			throw new OAuthException(OAuthErrorCode.invalid_code);
		}
		if(client == null)
		{
			throw new OAuthException(OAuthErrorCode.invalid_code);
		}
		return client;
	}
	
	public static OAuthAccessToken setScopesToAccessTokenObject(OAuthAccessToken accToken,OAuthClient client,boolean fromRefreshToken,List<String> scopesList,String serviceName) throws IAMException, OAuthException
	{

		// The builder starts from all fields of accToken. Scopes and org info found below are
		// appended to whatever the token already holds.
		OAuthAccessToken.Builder accBuilder = OAuthAccessToken.newBuilder().mergeFrom(accToken);

		if(fromRefreshToken)
		{

			OAuthRefreshToken refToken = client.getOAuthRefreshToken(0);
			for(OAuthRefreshToken.OAuthRefreshTokenScopes refScopes : refToken.getOAuthRefreshTokenScopesList())
			{
				// Only refresh-token scopes that belong to the requested service's scope list are
				// copied. For example, a refresh token with scopes A, B, C and scopesList [B]
				// yields just B.
				if(scopesList.contains(refScopes.getScopeId()))
				{
					OAuthAccessToken.OAuthAccessTokenScopes.Builder authScope =  	
							OAuthAccessToken.OAuthAccessTokenScopes.newBuilder()
							.setScopeId(refScopes.getScopeId())
							.setAllowedOperations(refScopes.getAllowedOperations());  

					accBuilder.addOAuthAccessTokenScopes(authScope);
				}
			}

			if(refToken.getOAuthRefreshTokenOrgInfoList()!=null && refToken.getOAuthRefreshTokenOrgInfoCount()>0)
			{
				for(OAuthRefreshToken.OAuthRefreshTokenOrgInfo info: refToken.getOAuthRefreshTokenOrgInfoList())
				{
					// This is an exact, case-sensitive match, unlike the ignore-case service name
					// match in the app verify path.
					if(info.getServiceName().equals(serviceName))
					{
						OAuthAccessToken.OAuthAccessTokenOrgInfo.Builder acceptedOrg = OAuthAccessToken.OAuthAccessTokenOrgInfo.newBuilder()
								.setZid(info.getZid()).setZidtype(info.getZidtype()).setServiceName(info.getServiceName());

						accBuilder.addOAuthAccessTokenOrgInfo(acceptedOrg);
					}
				}
			}

		}
		else
		{
			// Without a refresh token, scopes come from the client's own scope list, resolved as
			// an INTERNAL request for the token's user.
			List<ScopeDetails>scopeDetails= OAuthScope.getOAuthDefaultScope(accToken.getUserZid(), client.getOAuthClientScopesList(),OAuthRequestType.INTERNAL);
			for(ScopeDetails sc: scopeDetails)
			{
				if(scopesList.contains(sc.getScopeID()))
				{
					OAuthAccessToken.OAuthAccessTokenScopes.Builder authScope =
							OAuthAccessToken.OAuthAccessTokenScopes.newBuilder()
							.setScopeId(sc.getScopeID())
							.setAllowedOperations(sc.getOperationsAsInt());
					accBuilder.addOAuthAccessTokenScopes(authScope);

				}
			}
		}

		return accBuilder.build();
	}
	
	public static String getClientSecretForMobileClient(OAuthParams params,OAuthAccessGrantType grantType) throws ResourceException, OAuthException, IAMException {

		String key = null;
		boolean ishashed = false;

		switch(grantType)
		{
		// These two grant types look up the refresh token by its hashed form, then fall through to
		// the refresh_token handling.
		case remote_login_token:
		case enhancement_scope_token:
			ishashed=true;

		case refresh_token:
		case update_scopes_token:

			String refreshTok = params.getCode();
			OAuthRefreshToken refToken = com.adventnet.iam.internal.Util.oAuthInternalAPI.getRefreshToken(refreshTok,ishashed);
			if(refToken == null)
			{
				throw new OAuthException(OAuthErrorCode.invalid_code);
			}
			// The refresh token must belong to the client named in the request. The comparison
			// ignores case, and a mismatch is logged as SEVERE and rejected as invalid_code.
			if(!refToken.getParent().getClientId().equalsIgnoreCase(params.getClientId()))
			{
				LOGGER.log(Level.SEVERE,"RT client {0} and param client {1} mismatch for user {2}!! ",new Object[] {refToken.getParent().getClientId(),params.getClientId(),refToken.getUserZid()});
				throw new OAuthException(OAuthErrorCode.invalid_code);
			}

			if(refToken.getOAuthRefreshTokenKeyCount()>0)
			{
				for(OAuthRefreshToken.OAuthRefreshTokenKey refKey:refToken.getOAuthRefreshTokenKeyList())
				{
					// The first key named M_PRIVATE_KEY is used. If there is none, key stays null
					// and the method returns null.
					if(refKey.getKeyName().equals("M_PRIVATE_KEY"))
					{
						key=refKey.getKeyValue();
						break;
					}
				}
			}
			params.setOAuthRefreshToken(refToken);
			break;

		case authorization_code:
			String hash = params.getParameter("rt_hash");

			OAuthGrantToken grnttoken =params.getOauthGrantToken();
			String tokenHash = getTokenHash(params.getCode(),false);
			// A grant token already set on params is reused. Otherwise it is loaded by hash with
			// its scopes and org info. If the hash is null, no lookup happens and invalid_code
			// follows.
			grnttoken = grnttoken !=null?grnttoken:(tokenHash!=null?(OAuthGrantToken) OAuthResource.getOAuthGrantTokenURI(params.getOAuthClientObject().getParent().getOauthAppGroupId(),params.getClientId(),tokenHash).addSubResource(RESOURCE.OAUTHGRANTTOKENSCOPES.table())
					.addSubResource(RESOURCE.OAUTHGRANTTOKENORGINFO.table()).GET():null);
			if(grnttoken!=null)
			{
				try
				{
					OAuthGrantTokenInfo grntInfo = new OAuthGrantTokenInfo(grnttoken.getGrantTokenInfo());
					if(!hash.equalsIgnoreCase(grntInfo.getHash()))
					{
						LOGGER.log(Level.INFO ,"hash mismatch");
						throw new OAuthException(OAuthErrorCode.invalid_code);
					}
					params.setGrantTokenInfo(grntInfo);
					key = grntInfo.getSecretKey();
				}
				catch (JSONException e)
				{
					LOGGER.log(Level.WARNING,"Exception while geting hash info", e);
				}
				params.setOauthGrantToken(grnttoken);
				// deleting the grant token 	
				try
				{
					// The grant token is deleted once it has been read, so a code cannot be
					// exchanged twice. A failed delete is only logged and does not stop the
					// exchange.
					OAuthDBUtil.deleteGrantToken(params.getOAuthClientObject().getParent().getOauthAppGroupId(),params.getClientId(), grnttoken.getGrantToken(), true);
				}
				catch(Exception e)
				{
					LOGGER.log(Level.SEVERE, "Exception while deleting temporary grant token",e);
				}
			}
			else
			{
				throw new OAuthException(OAuthErrorCode.invalid_code);	
			}
			break;

		default:
			throw new OAuthException(OAuthErrorCode.unsupported_response_type);	

		}
		// The client secret is decrypted only when a key was found. Otherwise null is returned.
		if(key != null) {
			return decrypt(params.getClientSecret(),key);
		}
		return null;
	}
    
    /**
     * For authorization_code, this loads the grant token by hash, consumes it and checks the PKCE
     * verifier. It returns true only when a verifier matched, and false when no challenge was
     * stored. For refresh_token it returns the stored "pkce_exge" flag. Any other grant type
     * returns false.
     */
    public static boolean checkPKCERequest(OAuthParams params, OAuthAccessGrantType grantType) throws IAMException, ResourceException, OAuthException
    {
    	if(grantType==OAuthAccessGrantType.authorization_code)
        {
            String code_verifier=params.getParameter("code_verifier"); 
            String tokenHash = OAuth2Util.getTokenHash(params.getCode(),false);
            // An invalid hash is treated the same as an unknown code and ends in invalid_code.
            OAuthGrantToken grnttoken = IAMUtil.isValid(tokenHash)?(OAuthGrantToken) OAuthResource.getOAuthGrantTokenURI(params.getOAuthClientObject().getParent().getOauthAppGroupId(), params.getClientId(), tokenHash).addSubResource(RESOURCE.OAUTHGRANTTOKENSCOPES.table()).addSubResource(RESOURCE.OAUTHGRANTTOKENORGINFO.table()).GET():null;

            if(grnttoken==null)
            {
                throw new OAuthException(OAuthErrorCode.invalid_code);
            }
            // Grant token and its info are put on params before any PKCE outcome, so later steps
            // see them even when this returns false.
            params.setOauthGrantToken(grnttoken);
            OAuthGrantTokenInfo grntInfo=new OAuthGrantTokenInfo(grnttoken.getGrantTokenInfo());
            params.setGrantTokenInfo(grntInfo);
            
             //delete grant token
            try {
		    	// The code is deleted before the verifier is checked, so a wrong or missing
		    	// verifier still consumes it, and a retry with the same code fails with
		    	// invalid_code. A failed delete is only logged and does not stop the exchange.
		    	OAuthDBUtil.deleteGrantToken(params.getOAuthClientObject().getParent().getOauthAppGroupId(),params.getClientId(),grnttoken.getGrantToken(),true);
		    	
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while deleting temporary grant token",e);
			}
            String codeChallenge = grntInfo.getCode_challenge();
            // No stored challenge means the code was issued without PKCE; any verifier sent is
            // ignored.
            if (codeChallenge == null)
            {
                return false;
            }
            // A missing verifier is invalid_request, while a wrong verifier is invalid_grant.
            if(Util.isValid(codeChallenge) &&  !Util.isValid(code_verifier) )
            {
                throw new OAuthException(OAuthErrorCode.invalid_request);
            }
          String codeChallengeMethod = grntInfo.getCode_challenge_method();
          PKCEVerifierType verifierType = OAuthGrantTokenInfo.PKCEVerifierType.getVerifierType(codeChallengeMethod);
          // Only PLAIN and S256 are checked here; any other verifier type falls through to return
          // false.
          switch(verifierType)
          {
              case PLAIN:
                  // Exact, case-sensitive match between the stored challenge and the raw verifier.
                  if(!codeChallenge.equals(code_verifier))
                  {
                      throw new OAuthException(OAuthErrorCode.invalid_grant);
                  }
                  return true;
              case S256:
                  try {
                      String codeVeriferSHA256;
                      MessageDigest sha2 = CodecUtil.getSafeSHA256Instance();
                      // The lock and reset keep state from any other use of this digest instance
                      // out of this hash.
                      synchronized (sha2) {
                          sha2.reset();
                          sha2.update(code_verifier.getBytes("UTF-8"));
                          final byte[] b = sha2.digest();
                          // Challenge equals base64url of SHA-256 over the UTF-8 verifier bytes,
                          // and the stored challenge must match that encoding exactly.
                          codeVeriferSHA256 = CodecUtil.BASE64_URL_ENCODE(b);
                      }

                      if(!codeVeriferSHA256.equals(codeChallenge))
                      {
                        throw new OAuthException(OAuthErrorCode.invalid_grant);
                      }
                      return true;
                  } catch (OAuthException e) {
                        throw e;
                  } catch (Exception e) {
                        LOGGER.log(Level.INFO, "Exception while verifing PKCE",e);
                        throw new OAuthException(OAuthErrorCode.invalid_grant);
                  }
          }
        }
    	else if(grantType == OAuthAccessGrantType.refresh_token)
    	{
    		String refreshTok = params.getCode(); 
    		OAuthRefreshToken refToken = com.adventnet.iam.internal.Util.oAuthInternalAPI.getRefreshToken(OAuth2Util.getOAuthGroupForClientID(params.getClientId()), params.getClientId(), refreshTok, false);
    		if(refToken!=null)
    		{
    			params.setOAuthRefreshToken(refToken);
    			if(refToken.getOAuthRefreshTokenKeyCount()>0)
    			{
    				for(OAuthRefreshTokenKey refKey : refToken.getOAuthRefreshTokenKeyList())
    				{
    					// The first "pkce_exge" key decides. Boolean.valueOf yields true only for
    					// "true" in any case, so every other value means false.
    					if(refKey.getKeyName().equals("pkce_exge"))
    					{
    						return Boolean.valueOf(refKey.getKeyValue());
    					}
    				
    				}
    			}
    			
    		}
    	}
        return false;
    }
    
    
    /**
     * The private key is base64 PKCS#8 and the secret is base64 RSA PKCS#1 ciphertext. This
     * returns null on any failure. Result bytes become a String in the platform default charset.
     */
    public static String decrypt(String clientSecret, String privateKey) {
        String value=null;
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] priByte = CodecUtil.BASE64_DECODE(privateKey);
            PKCS8EncodedKeySpec KeySpec = new PKCS8EncodedKeySpec(priByte);
            PrivateKey priKey = keyFactory.generatePrivate(KeySpec); 
            byte[] decodedEncryptedSecondString = CodecUtil.BASE64_DECODE(clientSecret);
            Cipher privateDecryptCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            privateDecryptCipher.init(Cipher.DECRYPT_MODE, priKey);
            byte[] decryptedSecondStringByte = privateDecryptCipher.doFinal(decodedEncryptedSecondString);
            value= new String(decryptedSecondStringByte);
        } catch(Exception e) {
            LOGGER.log(Level.WARNING," error in encrypting client secret",e);

        }
        return value;
    }
    
    /**
     * Each call generates a new 1024-bit RSA key pair. It returns null only when RSA is not
     * available.
     */
    public static KeyPair getCertificate()
	{
		try {
			KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
			keyGen.initialize(1024);
			return(keyGen.generateKeyPair());
		} catch (NoSuchAlgorithmException e) {
                    LOGGER.log(Level.WARNING," error in encrypting",e);
		}
		return null;
	}
	

    /**
     * Public key is base64 X.509. PKCS#1 v1.5 padding limits the plaintext to key bytes minus 11.
     * With a 1024-bit key that is 128 - 11 = 117 UTF-8 bytes; longer input fails and null is
     * returned.
     */
    public static String encrypt(String plainText, String pubkey) {
        String cipherText = null;
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] pubByte = CodecUtil.BASE64_DECODE(pubkey);
            X509EncodedKeySpec KeySpec = new X509EncodedKeySpec(pubByte);
            PublicKey pubKey = keyFactory.generatePublic(KeySpec);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding"); 
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            byte[] encryptedHash = cipher.doFinal(plainText.getBytes("UTF-8"));
            cipherText =  CodecUtil.BASE64_ENCODE(encryptedHash);
        } catch(Exception e) {
            LOGGER.log(Level.WARNING," error in encrypting",e);
        }
        return cipherText;
    }
    /**
     * True when this user already holds a refresh token for the client whose scopes match the
     * request: same number of scopes, every scope id requested, and the same operations.
     */
    public static boolean getRefrestTokenForGivenScope(OAuthParams params,String zuid) throws ResourceException, OAuthException, IAMException {
    	List<ScopeDetails> oauthscopes = OAuthScope.getasScopeDetails(params.getScopesDetail());
		Criteria scopeCrt = new Criteria(RESOURCE.OAUTHREFRESHTOKENSCOPES.SCOPE_ID, Comparator.IN,getScoeIds(oauthscopes));
		// The scope sub-resource is fetched with the same IN criteria, so each token lists only
		// its requested scopes.
		OAuthRefreshToken tokens[] = (OAuthRefreshToken[]) OAuthResource.getOAuthRefreshTokenURI(params.getOAuthClientObject().getParent().getOauthAppGroupId(), params.getClientId()).getQueryString().setCriteria(new Criteria(RESOURCE.OAUTHREFRESHTOKEN.USER_ZID, zuid).and(scopeCrt)).addSubResource(RESOURCE.OAUTHREFRESHTOKENSCOPES.table(), scopeCrt).build().GETS();
		Map<String, ScopeDetails> scpMap = getScopeDetailsMap(oauthscopes);
		if (tokens != null) {
			for(OAuthRefreshToken token : tokens)
			{
				// Duplicate ids in the request make its size exceed the distinct ids, so no token
				// can match.
				if(token.getOAuthRefreshTokenScopesCount()==oauthscopes.size())
				{
					boolean isAllscopes = true;
					for(OAuthRefreshTokenScopes scope : token.getOAuthRefreshTokenScopesList())
					{
						if(scpMap.containsKey(scope.getScopeId()))
						{
							// Operations must be equal; a token with more operations than
							// requested does not count.
							if(scpMap.get(scope.getScopeId()).getOperationsAsInt()!=scope.getAllowedOperations())
							{
								isAllscopes = false;
								break;
							}
						}
						else 
						{
							isAllscopes = false;
							break;
						}
					}
					if(isAllscopes)
					{
						return true;
					}
				}
				
			}
		}
    	
		return false;
    }
    private static Map<String, ScopeDetails> getScopeDetailsMap(List<ScopeDetails> scopesDetail) {
    	Map<String, ScopeDetails> scopeMap = new HashMap<>();
    	for(ScopeDetails sc : scopesDetail)
    	{
    		// For a repeated scope id, the last entry wins.
    		scopeMap.put(sc.getScopeID(), sc);
    	}
		return scopeMap;
	}
	private static String[] getScoeIds(List<ScopeDetails> list) {
		List<String> scopeIds = new ArrayList<>();
		for(ScopeDetails sc : list)
    	{
			scopeIds.add(sc.getScopeID());
    	}
		return scopeIds.toArray(new String[scopeIds.size()]);
	}

	public static OAuthKeys[] getAllCertificate() throws ResourceException {
    	return OAuthResource.getOAuthKeysURI().GETS();
    }
    
    /**
     * Never throws. A null vMode or any audit failure is caught and only logged.
     */
    public static void auditOAuthValidate(String appName, String cZid, int cType, String userzid, String zaid, String ipAddress, String token, String parentToken, String uAgent, long validatedTime, boolean isclientPortal, OAuthAuditOpeation auditOp, boolean isOrgOAuth, DeviceVerificationMode vMode)
	{
		auditOAuthValidate(appName, cZid, cType, userzid, zaid, ipAddress, token, parentToken, uAgent, validatedTime, isclientPortal, auditOp, isOrgOAuth, vMode, null);
	}

    public static void auditOAuthValidate(String appName, String cZid, int cType, String userzid, String zaid, String ipAddress, String token, String parentToken, String uAgent, long validatedTime, boolean isclientPortal, OAuthAuditOpeation auditOp, boolean isOrgOAuth, DeviceVerificationMode vMode, String deviceId)
	{
		try {
			auditOAuth(appName, cZid, cType, userzid, zaid, ipAddress, token, parentToken, null, uAgent, auditOp, validatedTime, null, isclientPortal, -1, isOrgOAuth, vMode.getvModeOrdinal(), deviceId);
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception Occurred while OAuth auditing :: {0} - Czid :: {1}  - zid :: {2}", new Object[]{ex, cZid, userzid});
		}
	}
    
    public static void auditOAuth( OAuthClient client, String userzid, String zaid, String ipAddress, String token, String parentToken, String uAgent, OAuthAuditOpeation operation, long validatedTime, String appClientID)
	{
		auditOAuth(client, userzid, zaid, ipAddress, token, parentToken, uAgent, operation, validatedTime, appClientID, false, -1, false);
	}
    public static void auditOAuth( OAuthClient client, String userzid, String zaid, String ipAddress, String token, String parentToken, String uAgent, OAuthAuditOpeation operation, long validatedTime, String appClientID, boolean isclientportal)
	{
		auditOAuth(client, userzid, zaid, ipAddress, token, parentToken, uAgent, operation, validatedTime, appClientID, isclientportal, -1, false);
	}


    /**
     * Service name defaults to "AaaServer". For internal mobile clients outside the client portal,
     * it is the registered app's service when one is found.
     */
    public static void auditOAuth( OAuthClient client, String userzid, String zaid, String ipAddress, String token, String parentToken, String uAgent, OAuthAuditOpeation operation, long validatedTime, String appClientID, boolean isclientportal, int idp, boolean isOrgOAuth)
    {
		auditOAuth(client, userzid, zaid, ipAddress, token, parentToken, null, uAgent, operation, validatedTime, appClientID, isclientportal, idp, isOrgOAuth);
    }

    /**
     * tokenAID is the audited token's account id, recorded beside its parent token.
     */
    public static void auditOAuth( OAuthClient client, String userzid, String zaid, String ipAddress, String token, String parentToken, String tokenAID, String uAgent, OAuthAuditOpeation operation, long validatedTime, String appClientID)
    {
		auditOAuth(client, userzid, zaid, ipAddress, token, parentToken, tokenAID, uAgent, operation, validatedTime, appClientID, false);
    }

    public static void auditOAuth( OAuthClient client, String userzid, String zaid, String ipAddress, String token, String parentToken, String tokenAID, String uAgent, OAuthAuditOpeation operation, long validatedTime, String appClientID, boolean isclientportal)
    {
		auditOAuth(client, userzid, zaid, ipAddress, token, parentToken, tokenAID, uAgent, operation, validatedTime, appClientID, isclientportal, -1, false);
    }

    public static void auditOAuth( OAuthClient client, String userzid, String zaid, String ipAddress, String token, String parentToken, String tokenAID, String uAgent, OAuthAuditOpeation operation, long validatedTime, String appClientID, boolean isclientportal, int idp, boolean isOrgOAuth)
    {
		String servicename = "AaaServer";
		if(!isclientportal)
		{
			OAuthClientType cType = OAuthClientType.getClienType(client.getClientType());
			if(cType.isInternalMobileClient())
			{
				OAuthMobileDetails mappdetails =  OAuthMobileSSOUtil.getAppDetails(client.getClientId());
				if(mappdetails != null)
				{
					servicename = mappdetails.getAppService();
				}
			}
		}
		
		auditOAuth(servicename, client.getClientZid(), client.getClientType(), userzid, zaid, ipAddress, token, parentToken, tokenAID, uAgent, operation, validatedTime, appClientID, isclientportal, idp, isOrgOAuth);
	}
    
    
    public static void auditOAuth( String appName, String cZid, int clientType, String userzid, String zaid, String ipAddress, String token, String parentToken, String uAgent, OAuthAuditOpeation operation, long validatedTime, String appClientID, boolean isclientportal, int idp, boolean isOrgOAuth)
    {
    	auditOAuth(appName, cZid, clientType, userzid, zaid, ipAddress, token, parentToken, uAgent, operation, validatedTime, appClientID, isclientportal, idp, isOrgOAuth, -1);
    }

    public static void auditOAuth( String appName, String cZid, int clientType, String userzid, String zaid, String ipAddress, String token, String parentToken, String tokenAID, String uAgent, OAuthAuditOpeation operation, long validatedTime, String appClientID, boolean isclientportal, int idp, boolean isOrgOAuth)
    {
    	auditOAuth(appName, cZid, clientType, userzid, zaid, ipAddress, token, parentToken, tokenAID, uAgent, operation, validatedTime, appClientID, isclientportal, idp, isOrgOAuth, -1, null);
    }

    public static void auditOAuth( String appName, String cZid, int clientType, String userzid, String zaid, String ipAddress, String token, String parentToken, String uAgent, OAuthAuditOpeation operation, long validatedTime, String appClientID, boolean isclientportal, int idp, boolean isOrgOAuth, int verificationMode)
    {
    	auditOAuth(appName, cZid, clientType, userzid, zaid, ipAddress, token, parentToken, null, uAgent, operation, validatedTime, appClientID, isclientportal, idp, isOrgOAuth, verificationMode, null);
    }

    /**
     * Never throws; every failure is logged and the audit record is skipped.
     */
    public static void auditOAuth( String appName, String cZid, int clientType, String userzid, String zaid, String ipAddress, String token, String parentToken, String tokenAID, String uAgent, OAuthAuditOpeation operation, long validatedTime, String appClientID, boolean isclientportal, int idp, boolean isOrgOAuth, int verificationMode, String deviceId)
    {
		try {
                    String threadId = LogsRequestThreadlocal.getRequestID();
                    // Usage tracking gets the user agent prefixed with the request id and passed
                    // through getUserAgent with 240. The audit call still receives the raw uAgent.
                    String userAgent = threadId + "_ua_"+uAgent;
                    userAgent = Util.getUserAgent(userAgent, 240);
                    String zlHost = IAMUtil.getCurrentRequest() != null ? IAMUtil.getCurrentRequest().getRemoteAddr() : null;
                    
                    // Usage is recorded before the id swap below, so it stores the ids as passed
                    // in.
                    if (operation.updateUsage()) {
                        auditOAuthAccess(userzid, zaid, cZid, validatedTime, ipAddress, appName, userAgent);
		    }
                    
		    OAuthClientType cType = OAuthClientType.getClienType(clientType);
		     // For these clients the passed userzid is an account id. It moves to zaid, and the
		     // current user's zuid, or null without a user, becomes userzid.
		     if(isOrgOAuth || cType== OAuthClientType.APPACCOUNT_INTERNAL || cType.isExternalOrgModel())
		     {
		    	zaid = userzid;
		    	userzid = IAMUtil.getCurrentUser()!=null?IAMUtil.getCurrentUser().getZuid():null;
		    }
			// No app service, parent app or org type goes with these audits (null and -1).
			AuditProxy.getAuditAPI().doOAuthAudit(appName, cZid, clientType, userzid, zaid, ipAddress, token, parentToken, tokenAID, uAgent, operation, validatedTime, appClientID, isclientportal, idp, zlHost, threadId, verificationMode, deviceId, null, null, null, -1, -1, -1);
                        
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception Occurred while OAuth auditing :: {0} - Czid :: {1}  - zid :: {2}", new Object[]{ex, cZid, userzid});
		
		}
    }
    /**
     * 1800000 ms is 30 minutes, the minimum gap between usage writes for one client and user pair.
     */
    private static int authOAuthUsageAuditIntervalTimeInMS = 1800000;
    public static final long LOGIN_DEVICE_TIMEOUT = 300L;
    /**
     * 300 * 3 = 900, in the same unit as LOGIN_DEVICE_TIMEOUT.
     */
    private static final long PUSH_MAX_TIME = LOGIN_DEVICE_TIMEOUT * 3;
    /**
     * Writes the client usage row at most once per interval. The last access time comes from
     * memcache when caching is on, otherwise from the DB. The config flag turns this off entirely.
     */
    public static void auditOAuthAccess(String userZid, String zaid, String clientZid, long validatedTime, String ipAddress, String serviceName, String userAgent) {
	
	if("true".equals(AccountsConfiguration.getConfiguration("disable.oauth.clientusage.timeupdate","false"))) {
	    return;
	}
	  boolean isFineLevelLoggerEnabled = LOGGER.isLoggable(Level.FINE);
        try {

            String sqlQuery = CSUtil.getStatement("oauth.usagetime.insert.update");
            if(!Util.isValid(sqlQuery)) {
                LOGGER.log(Level.WARNING, "ISCTicketUsage: Could not find SQL query to update iscTicket usage time");
                return;
            }
            
            // -1 means unknown. validatedTime minus -1 exceeds the interval, so the write
            // proceeds.
            long tokenPreviuosAccessedTime = -1;
            if (BeanProxy.isCacheEnabled())
             {
                String tokenPreviuosAccessedTimeStr = MemCacheUtil.get(MemCacheConstants.OAUTH, MemCacheConstants.getOauthTokenTicketLastAccessedTimeKey(clientZid, userZid));
                 if(tokenPreviuosAccessedTimeStr == null)
                 {
                      if(isFineLevelLoggerEnabled){
                          LOGGER.log(Level.FINE, "OAUTHUsage: client last accessed time is not present in memcache. clientZid is {0}, userZid is {1}, serviceName is {2}", new Object[]{clientZid,userZid, serviceName});
                      }
                 }
                 else 
                 {
                     // The cache's null marker counts as unknown, not as zero.
                     tokenPreviuosAccessedTime = MemCacheUtil.isNullValue(tokenPreviuosAccessedTimeStr) ? -1 : IAMUtil.getLong(tokenPreviuosAccessedTimeStr);
                      if(isFineLevelLoggerEnabled){
                          LOGGER.log(Level.FINE, "OAUTHUsage: client last accessed time is present in memcache. clientZid is {0}, userZid is {1}, serviceName is {2}, lastAccessTime is {3}, currentAccessingTime is {4}", new Object[]{clientZid,userZid, serviceName, new java.util.Date(tokenPreviuosAccessedTime), new java.util.Date(validatedTime)});
                      }
                 }
             }
             else 
             {
                 OAuthTokenUsage oauthUage = AccountsInternal.getOAuthTokenUsageURI("_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.OAUTHTOKENUSAGE.CLIENT_ID, clientZid).and(new Criteria(AccountsInternal.RESOURCE.OAUTHTOKENUSAGE.USER_ID,userZid))).build().GET();
                  if(oauthUage != null)
                 {
                	 // A non-positive stored time counts as unknown.
                	 tokenPreviuosAccessedTime = oauthUage.getClientAccessedTime()>0?oauthUage.getClientAccessedTime():-1;
                      if(isFineLevelLoggerEnabled){
                          LOGGER.log(Level.FINE, "OAUTHUsage: client last accessed time is present in DB. clientZid is {0}, userZid is {1}, iscScope is {2}, lastAccessTime is {4}, currentAccessingTime is {5}", new Object[]{clientZid,userZid, serviceName, new java.util.Date(tokenPreviuosAccessedTime), new java.util.Date(validatedTime)});
                      }
                 }
                 else 
                 {
                      if(isFineLevelLoggerEnabled){
                          LOGGER.log(Level.FINE, "OAUTHUsage: client last accessed time is not present in DB. clientZid is {0}, userZid is {1}, serviceName is {2}", new Object[]{clientZid,userZid, serviceName});
                      }
                 }
             }
             // Example: last 1,000,000 and now 2,000,000 gives a gap of 1,000,000, which is below
             // 1,800,000, so nothing is written. A validatedTime older than the stored one gives a
             // negative gap and is also skipped.
             if(validatedTime-tokenPreviuosAccessedTime<authOAuthUsageAuditIntervalTimeInMS)
                 {
                     if(isFineLevelLoggerEnabled){

                       LOGGER.log(Level.FINE, "OAUTHUsage: Not updated. Trying to update last accessed time before the time interval. clientZid is {0}, userZid is {1}, is {0}, previousAccessedTime is {1}, currentAccessingTime is {2}", new Object[]{clientZid,userZid,new java.util.Date(tokenPreviuosAccessedTime), new java.util.Date(validatedTime)});
                     }
                     return;
                 }

             // Stays -1 without zaid, without a grant, or when the lookup fails; none of these
             // stop the usage write.
             long clientApprovedTime=-1L;
             if(Util.isValid(zaid))
             {
            	 try {
        			  OAuthAccessGrant grnt = Accounts.getOAuthAccessGrantURI(zaid,userZid,clientZid).GET();
        			  if(grnt!=null)
        			  {
        			  	clientApprovedTime = grnt.getCreatedTime();
        			  }
        		} catch (Exception e) {
    			      LOGGER.log(Level.WARNING, "Exception occurred while getting access grant. clientZid is {0}, userZid is {1}, zaid is {2}", new Object[]{clientZid,userZid,zaid});
    			      LOGGER.log(Level.WARNING, null, e);
    			}
	          }
			 
             // Argument order must match the placeholders of "oauth.usagetime.insert.update".
             int updatedRow = DBUtil.getDataSourceBean(Space.IAMSUB.getDefaultValue()).executeUpdate(sqlQuery, new Object[]{clientZid, userZid, clientApprovedTime, ipAddress, validatedTime, userAgent});

                 if(isFineLevelLoggerEnabled){
                     LOGGER.log(Level.FINE, "OAUTHUsage: UPDATED. clientZid is {0}, userZid is {1}, serviceName is {2}, lastAccessTime is {3}, currentAccessingTime is {4}, result is {5}", new Object[]{clientZid,userZid, serviceName, new java.util.Date(tokenPreviuosAccessedTime), new java.util.Date(validatedTime), updatedRow});
                 }
             
             // The cache is refreshed only after the DB write returns. If the write throws, the
             // old time stays and the next call tries again.
             if (BeanProxy.isCacheEnabled())
             {
                 MemCacheInternalUtil.putString(MemCacheConstants.OAUTH, MemCacheConstants.getOauthTokenTicketLastAccessedTimeKey(clientZid, userZid), String.valueOf(validatedTime));
             }

        }catch(Exception e) {
   			  // Usage failures are only logged and never reach the caller.
   			  LOGGER.log(Level.WARNING, "Exception occurred while updating OAUTHUsage stats. clientZid is {0}, userZid is {1}, zaid is {2}", new Object[]{clientZid,userZid,zaid});
   			  LOGGER.log(Level.WARNING, null, e);
        }

    }

    /**
     * <p>
     *      This method is used to get token hash as message digest.
     *      <h6>Note:</h6>
     *      If original token is null, then byDefault the original token will be returned.
     * </p>
     *
     * @param originalToken
     *          The original token that need to be digested with hash algorithm.
     *
     * @param onErrorreturnOriginal
     *          true to return original token on error
     * @return
     *          The message digested token.
     */
    public static String getTokenHash(String originalToken, boolean onErrorreturnOriginal) {
        // A null or invalid token is returned as it is, whatever onErrorreturnOriginal says.
        if(!Util.isValid(originalToken)) {
            return originalToken;
        }
        // Tokens of any part count other than two or three are not hashed. The result is then the
        // original token or null, as the flag says. A codec failure leaves the same fallback value
        // in place.
        String token[] = originalToken.split("\\.");
        String tokenHash = onErrorreturnOriginal?originalToken:null;
        if(token.length == 2) {
            try {
                tokenHash = CodecUtil.sha512Hex(token[0], token[1]);
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Codec exception ", e);
            }
        } else if(token.length == 3) {
            // For a three-part token the first part stays readable and only the rest is hashed.
            // For example "g.x.y" becomes "g." followed by sha512Hex("x","y"). That two-part
            // result still gives its group through getOAuthGroupForAccessTokenHash.
            try {
                tokenHash = new StringBuilder(token[0])
                            .append(".")
                            .append(CodecUtil.sha512Hex(token[1],token[2]))
                            .toString();
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Codec exception ", e);
            }
        }
        return tokenHash;
    }

    /**
     * <P>
     *      To generate Device verification code
     * </P>
     * @param oauthParams
     * @return status details and generated Codes
     * @throws ResourceException
     */
    public static OAuthResponse generateDeviceCode(OAuthParams oauthParams) throws ResourceException, IAMException {
        OAuthResponse response = new OAuthResponse();
        // Params that were validated earlier are not validated again. A validation failure is
        // returned as an error response, not thrown.
        if(!oauthParams.isValidated()) {
            try {
                oauthParams.validateParams();
            } catch (OAuthException e) {
                response.setErrorMessage(e.getErrorCode());
                return response;
            }
        }
        List<OAuthScopeDetails> scopedtails = null;
        try {
            scopedtails = oauthParams.getScopesDetail();
        } catch (OAuthException e) {
            response.setErrorMessage(OAuthErrorCode.invalid_scope);
            return response;
        }
        if (scopedtails != null) {
            generateDeviceCode(oauthParams.getClientId(), scopedtails, oauthParams.getGrantType(), oauthParams.getAccessType(), response, oauthParams);
            // Expiry and token type are set only when scope details exist. 300000 fits in an int,
            // so intValue loses nothing.
            response.setExpires(Long.valueOf(300000L).intValue());
            response.setTokenType(OAuthTokenType.authorization_code);
        }else {
            response.setErrorMessage(OAuthErrorCode.invalid_scope);
        }

        return response;
    }

    private static OAuthResponse generateDeviceCode(String clientID, List<OAuthScopeDetails> scopes, OAuthAccessGrantType grantType, OAuthAccessType accType, OAuthResponse response, OAuthParams oauthParams) throws ResourceException {
        OAuthDeviceToken.Builder oauthBuild =  OAuthDeviceToken.newBuilder().setGrantType(grantType.name()).setAccessType(accType.getValue());
        for (OAuthScopeDetails scope : scopes) {
            // A scope with no operations that maps to OFFLINE_ACCESS only switches the grant to
            // offline access. It is not stored as a device token scope.
            if(scope.getOperationsAsInt().intValue() == 0) {
                OAuthInternalScope intScope = OAuthInternalScope.getInternalscope(scope.getScope().getScopeName());
                switch (intScope) {
                    case OFFLINE_ACCESS:
                        oauthBuild.setAccessType(OAuthAccessType.OFFLINE.getValue());
                        continue;
                    default:
                }
            }

            OAuthDeviceTokenScopes.Builder tokenScope = OAuthDeviceTokenScopes.newBuilder().setScopeId(scope.getGroupID());
            // With the NONE bit set, no allowed operations are written. ALL is checked before
            // WRITE, so when both are present ALL wins. WRITE widens to every write operation, and
            // anything else keeps its own bits.
            if (!scope.getOperationsAsBitSet().get(OAuthScopeOperation.NONE.getValue())) {
                if (scope.getOperationsAsBitSet().get(OAuthScopeOperation.ALL.getValue())) {
                    tokenScope.setAllowedOperations(OAuthScope.getAllOperationsAsInt());
                } else if (scope.getOperationsAsBitSet().get(OAuthScopeOperation.WRITE.getValue())) {
                    tokenScope.setAllowedOperations(OAuthScope.getAllWriteOperationsAsInt());
                } else {
                    tokenScope.setAllowedOperations(scope.getOperationsAsInt());
                }
            }
            oauthBuild.addOAuthDeviceTokenScopes(tokenScope);
        }
        // The client ID prefix picks the app group. Client IDs without a single dot fall back to
        // OAUTH_SPACE.
        String spaceID = getOAuthGroupForClientID(clientID);
        OAuthDeviceTokenURI accessURI = OAuthResource.getOAuthDeviceTokenURI(spaceID, clientID);
        OAuthDeviceTokenURI resp = accessURI.POST(oauthBuild.build());
        // The device code and verification code are read from the URI after POST. They must not be
        // read before it.
        response.setCode((String) accessURI.getAttribute("Token"));
        response.setVerificationCode((String) accessURI.getAttribute("VCode"));
        // Audit failures are only logged, so the codes already generated still reach the caller.
        try {
            OAuth2Util.auditOAuth(oauthParams.getOAuthClientObject(), "DEVICE", null, oauthParams.getRemoteAddr(), resp.getResourceInstance(), null, oauthParams.getUserAgent(240), OAuthAuditOpeation.GENERATE_GRANT_TOKEN, System.currentTimeMillis(),null,oauthParams.isClientPortal());
        }catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while pushing OAuthaudit", e);
        }
       return response;
    }

    /**
     * Verification URL prefix value from accounts configuration file will be returned.
     *  @return
     *          Verification URL.
     */
    public static String getVerificationURL() {
        return (String)AccountsConfiguration.DEVICE_VERIFY_URL.getValue();
    }

    /**
     * Time interval value from configuration to be retried after the trial.
     *  @return
     *          Response Interval.
     */
    public static long getResponseInterval() {
        // The configured value must be a Long. A null value fails on unboxing.
        return (Long)AccountsConfiguration.DEVICE_RETRY_INTERVAL.getValue();
    }


    /**
     * API to approve the interactive request for given device token
     *
     * @param oauthParams
     *         The user sent params that need to be updated.
     * @param devTok
     *         The device token to be updated.
     * @param status
     *         The verification status to set.
     */
    public static void updateApproveForDevice(OAuthParams oauthParams, OAuthDeviceToken devTok, int status) throws ResourceException {
        // A current user must be present. Its ZUID and the local DCL location are stored with the
        // status.
        OAuthDeviceToken.Builder update = OAuthDeviceToken.newBuilder().setVerificationStatus(status).setUserZid(IAMUtil.getCurrentUser().getZuid()).setUserLocation(DCLUtil.getLocation());
        // The status is written before the audit, so an audit failure never undoes the update.
        OAuthResource.getOAuthDeviceTokenURI(devTok.getParent().getOauthAppGroupId(), devTok.getParent().getClientId(), devTok.getDeviceToken()).PUT(update.build());
        try {
            OAuth2Util.auditOAuth(oauthParams.getOAuthClientObject(), IAMUtil.getCurrentUser().getZuid(), IAMUtil.getCurrentUser().getZaid(), oauthParams.getRemoteAddr(), devTok.getDeviceToken(),null, oauthParams.getUserAgent(240), OAuthAuditOpeation.UPDATE_VERIFY, System.currentTimeMillis(), null, oauthParams.isClientPortal());
        }catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while pushing OAuthaudit", e);
        }
    }

    /**
     * Every exception, including resource failures, is logged and swallowed. Callers cannot tell
     * whether org info was stored.
     */
    public static void updateApprovedOrgsForDevice(OAuthParams oauthParams, OAuthDeviceToken devTok, long zuid)
                                                throws ResourceException {
        try {
            Map<String, RequestOAuthOrgInfo> orgs = oauthParams.getOrgInfoDetail(zuid);
            List<OAuthDeviceTokenOrgInfo> grntTokenorgInfo = new ArrayList<>();
            OAuthDeviceTokenOrgInfo.Builder approvedOrgInfo = OAuthDeviceTokenOrgInfo.newBuilder();
            String approvedOrgsFromParams[] = oauthParams.getParameterArray("approvedOrgs");
            String applicationSelected = oauthParams.getParameter("applicationSelected");
            if(approvedOrgsFromParams != null) {
                for (String aorgs : approvedOrgsFromParams) {
                    // Each approved entry must look like "service.zid". Entries with any other
                    // number of parts are skipped. The zid is matched case-insensitively.
                    String[] serviceToOrgZid = aorgs.split("\\.");
                    if (serviceToOrgZid.length == 2) {
                        RequestOAuthOrgInfo requestorgsInfo = orgs.containsKey(serviceToOrgZid[0]) ? orgs.get(serviceToOrgZid[0]) : null;
                        if (requestorgsInfo != null) {
                            List<OAuthTokenOrgInfo> orgInfo = requestorgsInfo.getOrgInfo();
                            for (OAuthTokenOrgInfo info : orgInfo) {
                                if (info.getZid().equalsIgnoreCase(serviceToOrgZid[1])) {
                                    // One builder is reused for every entry. All three fields are
                                    // set each time before build(), so no value leaks from one
                                    // entry into the next.
                                    approvedOrgInfo.setServiceName(info.getServiceName())
                                                   .setZid(info.getZid())
                                                   .setZidtype(info.getZidType());
                                    grntTokenorgInfo.add(approvedOrgInfo.build());
                                }
                            }
                        }

                    }
                }
            }
            if(applicationSelected != null) {
                // applicationSelected is a JSON object from service name to zid. An
                // application-based service missing from it makes getString throw. That drops the
                // whole org list, because nothing is posted.
                JSONObject applicationZids = new JSONObject(applicationSelected);
                for(String serv : orgs.keySet()) {
                    RequestOAuthOrgInfo thisApplication = orgs.get(serv);
                    if(thisApplication.isApplicationBased()) {
                        approvedOrgInfo.setServiceName(serv).setZid(applicationZids.getString(serv))
                                       .setZidtype(OAuthToken.ZIDType.APPLICATION_BASED.getZidTypeAsInt());
                        grntTokenorgInfo.add(approvedOrgInfo.build());
                    }
                }
            }
            // Nothing is posted when no org was approved.
            if (!grntTokenorgInfo.isEmpty()) {
                OAuthDeviceTokenOrgInfo[] grantInfo = grntTokenorgInfo.toArray(new OAuthDeviceTokenOrgInfo[grntTokenorgInfo.size()]);
                RestProtoUtil.POST(OAuthResource.getOAuthDeviceTokenOrgInfoURI(devTok.getParent().getOauthAppGroupId(), devTok.getParent().getClientId(), devTok.getDeviceToken()), grantInfo);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while adding orginfo tokens", e);
        }
    }

    public static String getOAuthGroupForAccessTokenHash(String oauthTokenHash)
    {
        // Only a "group.hash" value yields a group. Anything else maps to OAUTH_SPACE. Unlike the
        // client ID variant, the argument must not be null.
        String splited[] = oauthTokenHash.split("\\.");
        if(splited.length == 2)
        {
            return splited[0];
        }

        return OAuthAppGroup.OAUTH_SPACE.getOAuthAppGroupID();
    }

    public static String getOAuthGroupForClientID(String clientID)
    {
        if(clientID != null)
        {
            String splited[] = clientID.split("\\.");
            if(splited.length == 2)
            {
                return splited[0];
            }
        }

        return OAuthAppGroup.OAUTH_SPACE.getOAuthAppGroupID();
    }

    public static String getOAuthGroupForRefreshToken(String token)
    {
        // Refresh tokens carry their group only in three-part form, as the first part.
        String splited[] = token.split("\\.");
        if(splited.length == 3)
        {
            return splited[0];
        }

        return OAuthAppGroup.OAUTH_SPACE.getOAuthAppGroupID();
    }


    public static String getDeviceSpaceID() {
        return OAuthAppGroup.OAUTH_DEVICE.getOAuthAppGroupID();
    }

    public static void addApprovedScopeToUser(User user, String clientZid, List<ScopeDetails> scopeDetails, String ipAddress, String userAgent) throws ResourceException{
        // With no grant yet, the grant is created with its scopes. A null scopeDetails then stores
        // a single INTERNALTOKEN scope with NONE.
        OAuthAccessGrant grnt = Accounts.getOAuthAccessGrantURI (user.getZaid(), Long.valueOf(user.getZUID()), clientZid).GET();
        if(grnt == null)
        {
            OAuthAccessGrant.Builder oAuthGrntBuild = OAuthAccessGrant.newBuilder().setClientZid(clientZid).setIpAddress(ipAddress).setUserAgent(userAgent);
            if (scopeDetails != null) {
                for (ScopeDetails sd : scopeDetails) {
                    OAuthAccessGrantScopes.Builder scope = OAuthAccessGrantScopes.newBuilder().setScopeId(sd.getScopeID()).setAllowedOperations(sd.getOperationsAsInt());
                    oAuthGrntBuild.addOAuthAccessGrantScopes(scope);
                }
            } else {
                OAuthAccessGrantScopes.Builder scope = OAuthAccessGrantScopes.newBuilder().setScopeId(OAuthInternalScope.INTERNALTOKEN.name()).setAllowedOperations(OAuthScopeOperation.NONE.getValue());
                oAuthGrntBuild.addOAuthAccessGrantScopes(scope);
            }
            Accounts.getOAuthAccessGrantURI (user.getZaid(), Long.valueOf(user.getZUID()), clientZid).POST(oAuthGrntBuild.build());
        } else {
            // With an existing grant and null scopeDetails, nothing changes.
            if(scopeDetails != null) {
                OAuthAccessGrantScopes[] allGrntScope = Accounts.getOAuthAccessGrantScopesURI(user.getZaid(), Long.valueOf(user.getZUID()), clientZid).GETS();
                Map<String, OAuthAccessGrantScopes> grntScopeMap = new HashMap<String, OAuthAccessGrantScopes>();
                if(allGrntScope != null) {
                    for(OAuthAccessGrantScopes grn : allGrntScope) {
                        grntScopeMap.put(grn.getScopeId(), grn);
                    }
                }
                for (ScopeDetails sd : scopeDetails) {
                    int allowedScopes = sd.getOperationsAsInt();
                    boolean isneeded = true;
                    OAuthAccessGrantScopes grntScope = grntScopeMap.containsKey(sd.getScopeID())?grntScopeMap.get(sd.getScopeID()):null;
                    if(grntScope != null) {
                        // New operations are OR-ed into the ones already approved, so approval
                        // never removes operations. A write happens only when the union differs.
                        // For example, stored 5 plus requested 3 gives 7 and is written. Stored 5
                        // plus requested 1 stays 5 and is skipped.
                        BitSet allowedScopesBitset = AccountsUtil.toBitSet(allowedScopes);
                        BitSet alreadyApproved = AccountsUtil.toBitSet(grntScope.getAllowedOperations());
                        allowedScopesBitset.or(alreadyApproved);
                        allowedScopes = AccountsUtil.toInt(allowedScopesBitset);
                        if(allowedScopes == grntScope.getAllowedOperations()) {
                            isneeded = false;
                        }
                    }
                    if(isneeded) {
                        OAuthAccessGrantScopes.Builder scope = OAuthAccessGrantScopes.newBuilder().setScopeId(sd.getScopeID()).setAllowedOperations(allowedScopes);
                        Accounts.getOAuthAccessGrantScopesURI(user.getZaid(), Long.valueOf(user.getZUID()), clientZid, sd.getScopeID()).POSTONPUT(scope.build());
                    }
                }
            }
        }
    }


    public static String generateACSToken(String accessTokenHash, OAuthClient client, String existingAcsKey, PushDeviceType pushDeviceType) throws IAMException {
        // Declared outside the try so the handlers can log it. It stays null if the failure comes
        // before the token is read.
        String zuid = null;
        try {
            // An access token already carried on the client object is used first. The hash is
            // looked up only when none is present.
            OAuthAccessToken tok = client.getOAuthAccessTokenCount()>0?client.getOAuthAccessToken(0):OAuthResource.getOAuthAccessTokenURI(client.getParent().getOauthAppGroupId(), client.getClientId(), accessTokenHash).GET();
            zuid = tok.getUserZid();
            String refreshToken = tok.getRefreshToken();
            String acsKeyValue = null;
            // ACS keys hang off the refresh token, so an access token without one is rejected as
            // invalid_client.
            if (refreshToken == null) {
                throw new IAMException(Z101, OAuthErrorCode.invalid_client.getDescription());
            }
            String acsKey = pushDeviceType.getKeyName();
            // At most the one internal token named by the push device type's key is considered.
            OAuthInternalToken alreadyCreatedToken = OAuthResource.getOAuthInternalTokenURI(client.getParent().getOauthAppGroupId(), client.getClientId(), refreshToken).getQueryString().setCriteria(new Criteria(RESOURCE.OAUTHINTERNALTOKEN.TOKEN_NAME, acsKey)).build().GET();
            // SSO mobile app clients always get back their existing key unchanged.
            if(alreadyCreatedToken != null && client.getClientType() == OAuthClientType.SSO_MOBILEAPP.getType())
            {
                return alreadyCreatedToken.getTokenValue();
            }
            if (existingAcsKey != null) {
                // A caller that already holds the stored key gets the same key back.
                if (alreadyCreatedToken != null && existingAcsKey.equals(alreadyCreatedToken.getTokenValue()))  {
                    return existingAcsKey;
                }
                // A key still found for this push type, but not the one stored under this refresh
                // token, is refused with OA112.
                OAuthInternalToken refreshTokenKey = getAcsRefreshTokenKey(pushDeviceType, existingAcsKey);
                if(refreshTokenKey != null)
                {
                    throw new IAMException(IAMException.IAMErrorCode.OA112);
                }
            }
            // The value starts with the client ZID and a dash. It then adds an MD5 over the hash,
            // client ZID, current time and a random code, so every call gives a new value.
            acsKeyValue = client.getClientZid() + "-" + CodecUtil.md5(accessTokenHash, String.valueOf(client.getClientZid()), String.valueOf(System.currentTimeMillis()), MailUtil.Generator.RandomCode.generate());
            OAuthInternalToken key = OAuthInternalToken.newBuilder().setTokenName(acsKey).setTokenValue(acsKeyValue).build();
            // An existing key is replaced in place through the old value. Otherwise a new entry is
            // created.
            if(alreadyCreatedToken != null)
            {
                OAuthResource.getOAuthInternalTokenURI(client.getParent().getOauthAppGroupId(), client.getClientId(), refreshToken, alreadyCreatedToken.getTokenValue()).PUT(key);
            }
            else
            {
                OAuthResource.getOAuthInternalTokenURI(client.getParent().getOauthAppGroupId(), client.getClientId(), refreshToken).POST(key);
            }
            return acsKeyValue;
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception while generating acs token user zuid "+zuid+" accesstokenhash "+accessTokenHash+" existingAcsKey "+existingAcsKey, e);
            throw new IAMException(Z101, e.getErrorCodeObj().getDescription());
        } catch(Exception e){
            // IAMExceptions such as OA112 are rethrown with their own code and message and logged
            // only at FINE. All other failures become Z101.
            if(e instanceof IAMException) {
                LOGGER.log(Level.FINE, "Exception while generating acs token user zuid "+zuid+" accesstokenhash "+accessTokenHash+" existingAcsKey "+existingAcsKey, e);
                throw new IAMException(((IAMException) e).getErrorCodeObj().getErrorCode(), ((IAMException) e).getMessage());
            }
            LOGGER.log(Level.WARNING, "Exception while generating acs token user zuid "+zuid+" accesstokenhash "+accessTokenHash+" existingAcsKey "+existingAcsKey, e);
            throw new IAMException(Z101, e.getMessage());
        }
    }

    public static OAuthInternalToken getAcsRefreshTokenKey (PushDeviceType pushDeviceType, String acsToken) throws IAMException {
        // A null ACS token has no key.
        if(acsToken == null) {
            return null;
        }
        String cZid = getClientZidFromACSToken(acsToken);
        try {
            OAuthClient client = getClientfromClientZID(cZid);
            OAuthInternalToken acstok =  OAuthResource.getOAuthInternalTokenURI(client.getParent().getOauthAppGroupId(), client.getClientId(), "_@DOUBLE_SLASH@", acsToken).GET();
            // A token counts only when its name matches the push device type's key. A token of
            // another type is treated as absent.
            if (acstok != null && pushDeviceType.getKeyName().equals(acstok.getTokenName())) {
                return acstok;
            } else {
                // If the ACS token is not found under its own client, a client ID configured for
                // that client ZID is tried next. With no such setting, the result is null.
                String newClientId = AccountsConfiguration.getConfiguration("oauth.acs.migration.client.id."+cZid, null);
                if(newClientId == null) {
                    return null;
                }
                // The group for the configured client comes from its own ID prefix, not from the
                // original client.
                acstok =  OAuthResource.getOAuthInternalTokenURI(getOAuthGroupForClientID(newClientId), newClientId, "_@DOUBLE_SLASH@", acsToken).GET();
                if (acstok != null && pushDeviceType.getKeyName().equals(acstok.getTokenName())) {
                    return acstok;
                }
                return null;
            }
        } catch (ResourceException e) {
            throw new IAMException(Z101, e.getErrorCodeObj().getDescription());
        }
    }

    /**
     * Returns false for a null token or when no stored internal token matches. A missing client
     * surfaces as IAMException from getClientfromClientZID. A ResourceException is rethrown as
     * IAMException Z101.
     */
    public static boolean deleteAcsToken(String acsToken) throws IAMException
    {
        if(acsToken == null)
        {
            return false;
        }
        
        String cZid = getClientZidFromACSToken(acsToken);
        try
        {
            OAuthResourceProto.OAuthAppGroup.OAuthClient client = getClientfromClientZID(cZid);
            // For SSO_MOBILEAPP clients the method reports success without deleting anything.
            if ( client.getClientType() == AccountsInternalConst.OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType())
            {
                return true;
            }
            
            // The token is looked up under the client using the fixed refresh-token segment. The
            // DELETE below then uses the refresh token from the stored record's parent, not that
            // segment.
            OAuthInternalToken acstok = OAuthResource.getOAuthInternalTokenURI(client.getParent().getOauthAppGroupId(),client.getClientId(),"_@DOUBLE_SLASH@", acsToken).GET(); 
            if(acstok == null)
            {
                return false; 
            }
            return OAuthResource.getOAuthInternalTokenURI(acstok.getParent().getOauthAppGroupId(),acstok.getParent().getClientId(), acstok.getParent().getRefreshToken(), acsToken).DELETE();
            
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception while generating acs token ", e);
            throw new IAMException(IAMException.IAMErrorCode.Z101,e.getErrorCodeObj().getDescription());
        }
    }
    
    /**
     * The client ZID is the text before the first '-'. For example, "1000.55-abc-9" gives
     * "1000.55". A token without '-' is returned whole. Tokens rejected by IAMUtil.isValid give
     * null.
     */
    public static String getClientZidFromACSToken(String acsToken)
    {
        if(IAMUtil.isValid(acsToken)){
            String[] acsParts = acsToken.split("-");
            return acsParts[0];
        }
        else
        {
            return null;
        }
    }
    
    /**
     * The input must not be null. Exactly two dot-separated parts give the first part, so "42.7"
     * gives "42". Any other shape, such as "42" or "42.7.1", gives the OAUTH_SPACE default group.
     */
    public static String getAppGroupIDFromClientZID(String clientZid){
        String[] splited = clientZid.split("\\.");
        if(splited.length == 2)
        {
            return splited[0];
        }
        else
        {
            return OAuthAppGroup.OAUTH_SPACE.getOAuthAppGroupID();
        }
    }

    /**
     * Whether the account (zaid) is a client portal that the client belongs to: the client's app
     * group is the portal's zaid or the shared CLIENT group. A client of another group used for a
     * portal account is an invalid_client; an account that is no client portal gives false.
     */
    public static boolean isValidClientPortalClient(OAuthClient client, String zaid) throws OAuthException {
        if (!ClientPortalUtil.isClientAccount(zaid)) {
            return false;
        }
        String appGroupID = client.getParent().getOauthAppGroupId();
        if (!appGroupID.equalsIgnoreCase(zaid) && !appGroupID.equalsIgnoreCase(AccountType.CLIENT.name())) {
            throw new OAuthException(OAuthErrorCode.invalid_client);
        }
        return true;
    }

    /**
     * Whether an app group id is the current client portal's: its ZAID, or its ZAAID when one
     * exists.
     */
    public static boolean isValidClientPortalID(String groupID) {
        return groupID != null && (groupID.equals(ClientPortalUtil.getCurrentZAID()) || groupID.equals(ClientPortalUtil.getCurrentZAAID()));
    }

    /**
     * The I18N key of an OAuth error's message: "IAM.OAUTH.ERROR." and the error's name in upper
     * case, for example IAM.OAUTH.ERROR.INVALID_CLIENT.
     */
    public static String getI18nKeyForOAuthErrorCode(OAuthException.OAuthErrorCode errorCode) {
        return "IAM.OAUTH.ERROR." + errorCode.name().toUpperCase(); //No I18N
    }
    
    /**
     * Throws IAMException with the invalid_code description when no client is found. The catch
     * passes the IAMException on unchanged.
     */
    public static OAuthClient getClientfromClientZID(long cID) throws IAMException
    {
        return getClientfromClientZID(String.valueOf(cID));
    }

    /**
     * As below, for a client of the given app group.
     */
    public static OAuthClient getClientfromClientZID(String groupId, String cID) throws IAMException
    {
        OAuthClient cli = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(groupId, cID, true);
        if(cli == null)
        {
            throw new IAMException(OAuthException.OAuthErrorCode.invalid_code.getDescription());
        }
        return cli;
    }

    /**
     * The client of the given client ZID in its app group (getClientfromClientZID).
     */
    public static OAuthClient getOAuthClient(String clientZid) throws IAMException
    {
        return getClientfromClientZID(clientZid);
    }

    /**
     * The push ACS key that generateACSToken stored under the client's refresh token; null when
     * none was made.
     */
    public static OAuthInternalToken getACSTokenFromRefereshToken(String refreshToken, OAuthClient client) throws ResourceException
    {
        return OAuthResource.getOAuthInternalTokenURI(client.getParent().getOauthAppGroupId(), client.getClientId(), refreshToken).getQueryString().setCriteria(new Criteria(RESOURCE.OAUTHINTERNALTOKEN.TOKEN_NAME, PushDeviceType.PUSH.getKeyName())).build().GET();
    }

    public static OAuthClient getClientfromClientZID(String cID) throws IAMException
    {

        try{
            OAuthClient cli = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(getAppGroupIDFromClientZID(cID), cID,true);
              if(cli == null)
              {
                 throw new IAMException(OAuthException.OAuthErrorCode.invalid_code.getDescription());
              }
              return cli;
            
          }catch(IAMException e)
          {
              throw e;
          } 
        
    }
     /**
     * To get all OAuth clients of a user from the user's OAuth apps. 
     * 
     * @param user - User
     * @return list of OAuth clients, or null if there are none
     */
    public static List<OAuthClient> getAllUserOAuthClients(User user)
    {
        try
        {
            UserOAuthApps[] oauthApps = null;
            
            // With a null user the lookup is skipped, so the method returns null.
            if(user != null){
                oauthApps = Accounts.getUserOAuthAppsURI(user.getZaid(), Long.valueOf(user.getZUID())).GETS();
            }
            
            if(oauthApps == null || oauthApps.length < 1){
                return null;
            }
            
            List<OAuthClient> list = new ArrayList<OAuthClient>();
            for(UserOAuthApps oauthApp : oauthApps)
            {
                if(oauthApp != null)
                {   
                    OAuthClient oauthClient = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(getOAuthGroupForClientID(String.valueOf(oauthApp.getAppClientZid())),String.valueOf(oauthApp.getAppClientZid()), true);
                    if(oauthClient != null)
                    {
                        list.add(oauthClient);
                    }
                }
            }
            
            // An empty result is reported as null, just as when there are no apps or an error
            // occurs.
            return list.isEmpty()? null : list;  
		
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while getting user oauth client details", e);
            return null;
        }     
    }
    
    public static List<OAuthClient> getAllPortalUserOAuthClients(String zaid)
    {
        try
        {    
            // Only clients with STATUS 1 are fetched. Redirect URLs, scopes and JavaScript domains
            // are attached as sub-resources.
            OAuthClient[] oauthclient = (OAuthClient[]) OAuthResource.getOAuthClientURI(zaid).addSubResource(RESOURCE.OAUTHREDIRECTURL.table()).getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHCLIENT.STATUS,1)).addSubResource(RESOURCE.OAUTHCLIENTSCOPES.table()).addSubResource(RESOURCE.OAUTHJAVASCRIPTDOMAINS.table()).build().GETS();
            if(oauthclient == null){
                    return null;
            }

          ArrayList<OAuthClient> list = new ArrayList<OAuthClient>();
          for(OAuthClient client : oauthclient)
          {
              if(client != null)
              {
                 list.add(client);
              }
          }

          return list.isEmpty()? null : list;  
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while getting user oauth client details for the portal "+zaid, e);
            return null;
        }     
    }
    
    /**
     * Groups scope descriptions by lowercased service name. The first scope of a service creates
     * its entry with DisplayName, which falls back to the service name, and a Description array.
     * Scopes whose description is null are skipped.
     */
    public static JSONObject scopesasJSON(List<OAuthScopeDetails> scopeDetails, HttpServletRequest req) throws JSONException{
        JSONObject allservicescpsjson = new JSONObject();
        for(OAuthScopeDetails scopeDetail : scopeDetails)
        {
            List<String> scopeDesc = scopeDetail.getDescription(req);
            if(scopeDesc == null)
            {
                continue;
            }
            String servicename = scopeDetail.getAppName().toLowerCase(); //No i18n
            if(allservicescpsjson.has(servicename))
            {
                // accumulate appends to the existing Description array. Items from later scopes
                // therefore come after the configured default description.
                allservicescpsjson.getJSONObject(servicename).accumulate("Description", getViewable(scopeDesc));
                continue; 
            }
            Service app = com.adventnet.iam.internal.Util.SERVICEAPI.getService(servicename);          
            String displayName = Util.isValid(app.getDisplayName()) ? app.getDisplayName() : app.getServiceName();
            JSONObject servicejson = new JSONObject();
            servicejson.put("DisplayName", displayName);
            servicejson.put("Description", new JSONArray().put(getViewable(scopeDetail.getDescription(req))));
            String defaultdesc = AppConfiguration.getConfiguration(servicename, "default.oauth.scope.desc", null);
            if(defaultdesc != null)
            {
                // The default description is added only when a service is first seen, so it
                // appears at most once per service.
                servicejson.accumulate("Description", "<li>"+IAMEncoder.encodeHTML(defaultdesc)+"</li>"); // No I18N
            }
            allservicescpsjson.put(servicename, servicejson);
           
        }
        return allservicescpsjson;
    }
    
    /**
     * Wraps each entry, HTML-encoded, in an li element. An empty list gives "".
     */
    private static String getViewable(List<String> desc)
    {
        String result = "";
        for(String des : desc)
        {
            result = result+"<li>"+IAMEncoder.encodeHTML(des)+"</li>";
        }
        return result;
    }

    public static String generateTempUserToken(HttpServletRequest request, String zaid, String zuid, String deviceId) throws IAMException {
        String tmpTicket= CSPersistenceAPIImpl.generateTempToken(request,zaid, zuid, deviceId, true, 300L, AccountsConstants.TokenType.mobileLogin.name());
        return tmpTicket;
    }

    /**
     * A null user falls back to the current user. Returns null when the client is unknown, the
     * user has no refresh tokens, or any exception occurs.
     */
    public static  List<OAuthClientGrantDetails> getAllUserApprovedMobileClients(User user, String clientId)
    {
        if(user == null)
        {
           user = IAMUtil.getCurrentUser();
        }
        try
        {
        
          List<OAuthClientGrantDetails> clientTokenList = new ArrayList<>();
          String appGrpID = getAppGroupIDFromClientZID(clientId);
          OAuthClient cli = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(appGrpID, clientId,false);
           
                if(cli == null)
                {
                    return null;
                }
                OAuthRefreshToken[] refTokens = OAuthResource.getOAuthRefreshTokenURI(appGrpID,clientId).getQueryString().setCriteria(new Criteria(RESOURCE.OAUTHREFRESHTOKEN.USER_ZID,Long.valueOf(user.getZUID()))).build().GETS();
                
                String devicedetails;
                if(refTokens != null)
                {
                    // One entry is built per refresh token the user holds for this client.
                    for(OAuthRefreshToken refToken : refTokens )
                    {
                        devicedetails = null;
                        boolean canbedeleted = true;
                        if(cli.getClientType() == OAuthClientType.SSO_MOBILEAPP.getType())
                        {
                            URI deviceURI = Accounts.getUserDeviceURI(user.getZaid(),Long.valueOf(user.getZUID()));
                            deviceURI.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.REFRESH_TOKEN,refToken.getRefreshToken()));
                            UserDevice userdevice = (UserDevice) deviceURI.GET();
                            if(userdevice != null)
                            {
                                // The primary device's session cannot be deleted from this
                                // listing.
                                if(userdevice.getIsPrimary())
                                {
                                    canbedeleted = false;
                                }
                                devicedetails =  OAuthMobileAction.getDeviceInfo(userdevice.getDeviceInfo(),userdevice.getDeviceName());
                            }
                        }
                        OAuthClientGrantDetails grantDetails = new OAuthClientGrantDetails(clientId,String.valueOf(cli.getClientZid()), cli.getClientName(),null, refToken.getCreatedTime(),canbedeleted);  
                        // Falls back to the device name stored on the refresh token when no device
                        // record was found or the client is not SSO_MOBILEAPP.
                        if(devicedetails == null)
                        {
                            devicedetails = refToken.getDeviceName();
                        }
                        grantDetails.updateMobileAppDetails(devicedetails);
                        // The refresh token is only placed in the result in encrypted form.
                        grantDetails.updateMobileUserDetails(CryptoUtil.encrypt("iamsecret", refToken.getRefreshToken()));
                        if (com.adventnet.iam.internal.Util.isArattai())
                        {
                            // The Base64 text of a SHA-512 digest (64 bytes) is 88 characters
                            // long, so taking the first 40 never runs past its end.
                            grantDetails.updateUniqueSessionID(CodecUtil.sha512UsingBase64(refToken.getRefreshToken()).substring(0, 40));
                        }
                        clientTokenList.add(grantDetails);
                    }
                }         
              return clientTokenList.isEmpty()? null : clientTokenList; 

        }
        catch(com.zoho.resource.ResourceException ex)
        {
            LOGGER.log(Level.WARNING,"Exception while getting user oauth Approved client details",ex);
            return null;
        }
        catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while getting user oauth Approved client details", ex);
            return null;
        }
    }
    
    
    /**
     * A null user falls back to the current user. isMobileApps selects MOBILE_APP and
     * SSO_MOBILEAPP clients; otherwise external client types are selected. Mobile clients give one
     * entry per refresh token, others one entry per client.
     */
    public static List<OAuthClientGrantDetails> getAllUserApprovedClients(User user,boolean isMobileApps)
    {
        if(user == null){
           user = IAMUtil.getCurrentUser();
        }
        try
        {
            OAuthAccessGrant[] grants= Accounts.getOAuthAccessGrantURI(user.getZaid(), Long.valueOf(user.getZUID())).GETS();
            
            if(grants == null){
                return null;
            }
            
            List<OAuthClientGrantDetails> retLis = new ArrayList<OAuthClientGrantDetails>();
            for(OAuthAccessGrant grant : grants)
            {  
                String appGrpID = getAppGroupIDFromClientZID(grant.getClientZid());
                OAuthClient cli = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(appGrpID, grant.getClientZid(),true);
                if(cli == null)
                {
                    try
                    {
                        // Listing also removes grants whose client no longer exists. A failure
                        // here is logged, and the loop goes on with the next grant.
                        Accounts.getOAuthAccessGrantURI(user.getZaid(), Long.valueOf(user.getZUID()), grant.getClientZid()).DELETE();
                    }
                    catch(Exception e)
                    {
                        LOGGER.log(Level.WARNING,"Exception while deleting deleted Approved client details",e);
                    }
                }
                else
                {
                    boolean isNeeded = !isMobileApps ? OAuthConstants.OAuthClientType.isExternalClinetType(cli.getClientType()) : (cli.getClientType()== OAuthConstants.OAuthClientType.MOBILE_APP.getType() || cli.getClientType() == OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType());
                    if(isNeeded)
                      {    
                         if(isMobileApps)
                         {   
                              String devicedetails;
                              OAuthRefreshToken[] refToken = OAuthResource.getOAuthRefreshTokenURI(cli.getParent().getOauthAppGroupId(), cli.getClientId()).getQueryString().setCriteria(new Criteria(RESOURCE.OAUTHREFRESHTOKEN.USER_ZID, Long.valueOf(user.getZUID()))).build().GETS();  
                              if(refToken != null)
                              {
                                for(OAuthRefreshToken tok : refToken)
                                {
                                    devicedetails = null;
                                    boolean canbedeleted = true;
                                    
                                    if(cli.getClientType() == OAuthClientType.SSO_MOBILEAPP.getType())
                                    {
                                        URI deviceURI = Accounts.getUserDeviceURI(user.getZaid(),Long.valueOf(user.getZUID()));
                                        deviceURI.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.REFRESH_TOKEN,tok.getRefreshToken()));
                                        UserDevice userdevice = (UserDevice) deviceURI.GET();
                                        if(userdevice != null)
                                        {
                                            if(userdevice.getIsPrimary())
                                            {
                                                canbedeleted = false; 
                                            }
                                            devicedetails =  OAuthMobileAction.getDeviceInfo(userdevice.getDeviceInfo(),userdevice.getDeviceName());
                                        }
                                    }
                                    
                                    OAuthClientGrantDetails aps = new OAuthClientGrantDetails(cli.getClientId(), String.valueOf(cli.getClientZid()), cli.getClientName(), grant.getIpAddress(), tok.getCreatedTime(),canbedeleted);
                                    
                                    if(devicedetails == null)
                                    {
                                        devicedetails = tok.getDeviceName();
                                    }
                                    aps.updateMobileAppDetails(devicedetails);
                                    aps.updateMobileUserDetails(CryptoUtil.encrypt("iamsecret", tok.getRefreshToken()));
                                    if (com.adventnet.iam.internal.Util.isArattai())
                                    {
                                        aps.updateUniqueSessionID(CodecUtil.sha512UsingBase64(tok.getRefreshToken()).substring(0, 40));
                                    }
                                    retLis.add(aps);
                                    
                                    IAMUtil.TokenType tokenType = IAMUtil.getCurrentTokenType();
                                    // Sub-clients are expanded only for SSO_MOBILEAPP tokens, and
                                    // only when one of two conditions holds: an OAuth-token
                                    // request sends the X-Include-OneAuth-Sign-Ins header as true,
                                    // or a ticket request runs with display.oneauth.signin.enable
                                    // set. The device name must also not be JSON, because it is
                                    // used as the device key in the sub-client lookup.
                                    if(cli.getClientType() == OAuthClientType.SSO_MOBILEAPP.getType() && ((tokenType.equals(IAMUtil.TokenType.OAUTHTOKEN) && Boolean.parseBoolean(IAMUtil.getCurrentRequest().getHeader("X-Include-OneAuth-Sign-Ins"))) || (tokenType.equals(IAMUtil.TokenType.TICKET) && Boolean.parseBoolean(AccountsConfiguration.getConfigurationValue("display.oneauth.signin.enable")))) && !(com.adventnet.iam.internal.Util.isValidJSON(tok.getDeviceName())))
                                    {
                                       try
                                       {
                                            OAuthMobileUserDeviceSubClientsURI subClientsURI =  OAuthResource.getOAuthMobileUserDeviceSubClientsURI(tok.getDeviceName(), user.getZuid());
                                            OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients[] subClients = subClientsURI.getQueryString().setCriteria(new Criteria(RESOURCE.OAUTHMOBILEUSERDEVICECLIENTS.CLIENT_ZID,cli.getClientZid())).build().GETS();
                                            if(subClients != null)
                                            { 
                                                for(OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients subClient : subClients)
                                                {
                                                   String groupId = getAppGroupIDFromClientZID(String.valueOf(subClient.getClientZid()));
                                                   OAuthClient subclient = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(groupId, String.valueOf(subClient.getClientZid()),true);
                                                   if(subclient == null)
                                                   {
                                                       continue;
                                                   }
                                                   // Each sub-client entry reuses the parent token's
                                                   // created time, deletable flag, device details and
                                                   // encrypted token. Only the client identity and the
                                                   // OneAuth marker differ from the parent entry.
                                                   aps = new OAuthClientGrantDetails(subclient.getClientId(),String.valueOf(subclient.getClientZid()), subclient.getClientName(), grant.getIpAddress(), tok.getCreatedTime(), canbedeleted);
                                                   aps.updateMobileAppDetails(devicedetails);
                                                   aps.updateMobileUserDetails(CryptoUtil.encrypt("iamsecret", tok.getRefreshToken()));
                                                   aps.setLoginViaOneAuth(true);
                                                   retLis.add(aps);
                                                }
                                            }
                                       }
                                       catch(ResourceException ex)
                                       {
                                           // A lookup failure here is only logged. The parent
                                           // entry was already added above, so it stays in the
                                           // result.
                                           LOGGER.warning("Exception occured while getting sub client details: "+ex);
                                       }
                                    }
                                }  
                              }
                         }
                         else
                         {
                            // Number of refresh tokens this user holds for the client, shown with
                            // the web-app entry.
                            long count = OAuthResource.getOAuthRefreshTokenURI(cli.getParent().getOauthAppGroupId(), cli.getClientId()).getQueryString().setCriteria(new Criteria(RESOURCE.OAUTHREFRESHTOKEN.USER_ZID, Long.valueOf(user.getZUID()))).build().COUNT();
                            String clientDC = cli.getPrimaryDc();
                            // The data-center location is hidden for clients owned by "System". It
                            // is also hidden unless enable.client.dc.location.info.conn.apps is
                            // set, which defaults to false.
                            if("System".equalsIgnoreCase(cli.getZid()) || !(Boolean)AccountsConfiguration.getConfigurationTyped("enable.client.dc.location.info.conn.apps", false))
                            {
                                clientDC = null;
                            }
                            OAuthClientGrantDetails aps = new OAuthClientGrantDetails(cli.getClientId(), String.valueOf(cli.getClientZid()), cli.getClientName(), count,clientDC, grant.getIpAddress(), grant.getCreatedTime(),grant.getUserAgent());
                            retLis.add(aps);
                         }
                      }
               } 
           }
           // An empty list is reported as null, the same as when there are no grants or an error
           // occurs.
           return retLis.isEmpty()? null : retLis;

        }
        catch(com.zoho.resource.ResourceException ex)
        {
            LOGGER.log(Level.WARNING,"Exception while getting user oauth Approved client details",ex);
            return null;
        }
        catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while getting user oauth Approved client details", ex);
            return null;
        }
    }
	
	/**
	 * Get the list of OAuth clients which has access grant for the given user.
	 *
	 * @param user
	 *            User object
	 * @return List of OAuthClients with refreshtokens
	 */
	public static List<OAuthClient> getAllUserApprovedClients(User user, String skipToken) {
		// A null user falls back to the user of the current request.
		if (user == null) {
			user = IAMUtil.getCurrentUser();
		}
		try {
			OAuthAccessGrant[] grants = Accounts.getOAuthAccessGrantURI(user.getZaid(), user.getZuid()).GETS();
			if (grants == null) {
				return null;
			}

			List<OAuthClient> retLis = new ArrayList<OAuthClient>();
			for (OAuthAccessGrant grant : grants) {
				String appGrpID = getAppGroupIDFromClientZID(grant.getClientZid());
				OAuthClient cli = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(appGrpID, grant.getClientZid(), true);
				// The grant points to a client that no longer resolves, so the stale grant is
				// removed. A failed delete is only logged, and the loop goes on with the next
				// grant.
				if (cli == null) {
					try {
						Accounts.getOAuthAccessGrantURI(user.getZaid(), user.getZuid(), grant.getClientZid()).DELETE();
					}catch(Exception e) {
						LOGGER.log(Level.WARNING,"Exception while deleting deleted Approved client details", e);
					}
				} else {
					// Only mobile, SSO mobile and external client types are listed. Web and other
					// client types are never returned here.
					boolean isNeeded = (cli.getClientType() == OAuthConstants.OAuthClientType.MOBILE_APP.getType() ||
							cli.getClientType() == OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType() || OAuthConstants.OAuthClientType.isExternalClinetType(cli.getClientType()));
					// A client opts out by setting this property to "true". A missing or
					// non-boolean value parses as false, so the client stays listed.
					isNeeded = isNeeded && !Boolean.parseBoolean(getClientPropertyValue(cli,
							OAuthClientPropertiesConstants.NO_REVOKE_ON_TERMINATE_ALL_SESSIONS
									.getOAuthClientProperty()));
					if (isNeeded) {
						OAuthClient.Builder retCli = OAuthResourceProto.OAuthAppGroup.OAuthClient.newBuilder().mergeFrom(cli);
						Criteria criteria = new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.USER_ZID,
								user.getZuid());
						// The refresh token equal to skipToken is left out of the result, so a
						// caller can hide one token, such as the one in use, from the listing.
						if (skipToken != null) {
							criteria.and(new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.REFRESH_TOKEN,
									Criteria.Comparator.NOT_EQUALS, skipToken));
						}
						OAuthRefreshToken[] refToken = OAuthResource.getOAuthRefreshTokenURI(cli.getParent().getOauthAppGroupId(), cli.getClientId())
								.getQueryString().setCriteria(criteria).build().GETS();
						// A non-null result adds the client even when the array is empty, so a
						// listed client may carry no refresh tokens.
						if (refToken != null) {
							for (OAuthRefreshToken tok : refToken) {
								retCli.addOAuthRefreshToken(tok);
							}
							retLis.add(retCli.build());
						}
					}
				}
			}
			// Callers get null rather than an empty list when no client qualified, the same as on
			// failure and when no grants exist.
			return retLis.isEmpty() ? null : retLis;
		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING,"Exception while getting user oauth Approved client details", e);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception while getting user oauth Approved client details", e);
		}
		return null;
	}

	/**
	 * @param clientZid
	 *            client which needed to deleted from his OAuthaccess Grants
	 *            list.
	 * @return true if deleted successfully, else false
	 */
	public static boolean deleteOAuthGrant(User user, String clientZid) {
		// As above, a null user means the current request user.
		if (user == null) {
			user = IAMUtil.getCurrentUser();
		}
		try {
			Accounts.getOAuthAccessGrantURI(user.getZaid(), Long.valueOf(user.getZUID()), clientZid).DELETE();
			return true;
		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING,"Exception while getting user oauth Approved client details", e);
			return false;
		}
	}

	
	
	public static OAuthResponse generateRefreshToken(String zuid, String zaid, OAuthParams params)
			throws OAuthException, ResourceException, IAMException {
		return generateRefreshToken(zuid, zaid, params, null);
	}

	public static OAuthResponse generateRefreshToken(String zuid, String zaid, OAuthParams params, Map<String, RequestOAuthOrgInfo> multipleOrgDetails)
			throws OAuthException, ResourceException, IAMException {
		OAuthRefreshToken.Builder accBuilder = OAuthRefreshToken.newBuilder().setUserZid(zuid)
				.setZidType(OAuthToken.ZIDType.USER.getZidTypeAsInt());
		List<OAuthScopeDetails> oAuthscopedtails = params.getScopesDetail();
		List<ScopeDetails> scopedtails = OAuthScope.getasScopeDetails(oAuthscopedtails);
		for (ScopeDetails scope : scopedtails) {
			if (OAuthScope.isRequestedScopeAccessableToUser(zuid, scope.getScopeID(),scope.getOperationsAsInt(),scope.getScopeExposedType(),OAuthRequestType.EXTERNAL)) {
				OAuthRefreshTokenScopes.Builder tokenScope = OAuthRefreshTokenScopes.newBuilder()
						.setScopeId(scope.getScopeID());
				// When the NONE bit is set, allowed operations are left unset on the scope.
				// Otherwise ALL widens to every operation, WRITE widens to every write operation,
				// and any other set is copied as requested.
				if (!scope.getOperationsAsBitSet().get(OAuthTokenManager.OAuthScopeOperation.NONE.getValue())) {
					if (scope.getOperationsAsBitSet().get(OAuthTokenManager.OAuthScopeOperation.ALL.getValue())) {
						tokenScope.setAllowedOperations(OAuthScope.getAllOperationsAsInt());
					} else if (scope.getOperationsAsBitSet().get(OAuthTokenManager.OAuthScopeOperation.WRITE.getValue())) {
						tokenScope.setAllowedOperations(OAuthScope.getAllWriteOperationsAsInt());
					} else {
						tokenScope.setAllowedOperations(scope.getOperationsAsInt());
					}
				}
				accBuilder.addOAuthRefreshTokenScopes(tokenScope);
			}else {
				// One scope the user cannot access rejects the whole request before anything is
				// stored.
				throw new 	OAuthException(OAuthErrorCode.restricted_scope);
			}
		}
		
		if(multipleOrgDetails !=null && !multipleOrgDetails.isEmpty())
		{
			for(String serviceName : multipleOrgDetails.keySet())
			{
				RequestOAuthOrgInfo requestOAuthOrgInfo =  multipleOrgDetails.get(serviceName);
				List<OAuthTokenOrgInfo> orgInfo = requestOAuthOrgInfo.getOrgInfo();
				// Each service may name at most one org. An empty org list for a service is
				// accepted and adds nothing.
				if(orgInfo.size() > 1) {
					throw new OAuthException(OAuthErrorCode.invalid_request);
				}
				for(OAuthTokenOrgInfo info:orgInfo)
				{
					// An entry marked as having no org configured cannot be bound to the token.
					if(info.isNoOrgConfigured()) {
						throw new OAuthException(OAuthErrorCode.invalid_request);

					}
				OAuthRefreshTokenOrgInfo.Builder RTObuilder = OAuthRefreshTokenOrgInfo.newBuilder().setZidtype(info.getZidType()).setZid(info.getZid()).setServiceName(info.getServiceName());
				accBuilder.addOAuthRefreshTokenOrgInfo(RTObuilder);
				}
			}
		}

		OAuthRefreshTokenURI refreshURI = OAuthResource
				.getOAuthRefreshTokenURI(params.getOAuthClientObject().getParent().getOauthAppGroupId(), params.getClientId());
		OAuthRefreshTokenURI resp = refreshURI.POST(accBuilder.build());
		// Unlike the mobile overload below, an audit failure here propagates, and that happens
		// after the token has already been stored.
		auditOAuth(params.getOAuthClientObject(), zuid, zaid, params.getRemoteAddr(), resp.getResourceInstance(), null, params.getUserAgent(240),
				OAuthAuditOpeation.GENERATE_REFRESH_TOKEN, System.currentTimeMillis(), null, params.isClientPortal());
		// The plain token is read from the URI object the POST was sent on, not from the
		// response's resource instance.
		String refToken = ((String) refreshURI.getAttribute("Token"));
		OAuthRefreshToken refToken1 = com.adventnet.iam.internal.Util.oAuthInternalAPI.getRefreshToken(params.getOAuthClientObject().getParent().getOauthAppGroupId(), params.getClientId(), resp.getResourceInstance(), true);
		String expiryProp = getClientPropertyValue(params.getOAuthClientObject(), OAuthClientPropertiesConstants.ACCESS_TOKEN_EXPIRY_TIME.getOAuthClientProperty());
		// The default is 3600000 ms, one hour. A configured value must parse as a long, or
		// NumberFormatException is thrown after the token is stored.
		long expiryTime = expiryProp == null ? 3600000L : Long.parseLong(expiryProp);
		String accessToken = generateAccessToken(params, refToken1, expiryTime);
		OAuthResponse response = new OAuthResponse();
		response.setRefreshToken(refToken);
		response.setAccessToken(accessToken);
		response.setTokenType(OAuthTokenType.Bearer);
		// The expiry is reported in the same milliseconds used above, narrowed to int.
		response.setExpires(Long.valueOf(expiryTime).intValue());
		return response;
	}
	
	
	public static boolean addextraScopesForRefreshToken(String clientID, String refreshtoken,
			List<OAuthScopeDetails> scopes, long zuid, OAuthParams params) throws ResourceException, OAuthException, IAMException {
		return addextraScopesForRefreshToken(clientID,refreshtoken,scopes,zuid, params.getRemoteAddr(), params.getUserAgent(240));
	}
	
	public static boolean addextraScopesForRefreshToken(String clientID, String refreshtoken, List<OAuthScopeDetails> scopes, long zuid, String remoteAddress,String userAgent)
			throws ResourceException, OAuthException, IAMException {
		return addextraScopesForRefreshToken(clientID, refreshtoken, scopes, zuid, remoteAddress, userAgent, OAuthAuditOpeation.UPDATE_SCOPE_MOBILEAPP);
	}
	
	public static boolean addextraScopesForRefreshToken(String clientID, String refreshtoken, List<OAuthScopeDetails> scopes, long zuid, String remoteAddress,String userAgent, OAuthAuditOpeation op)
			throws ResourceException, OAuthException, IAMException {
		OAuthRefreshToken refTok = com.adventnet.iam.internal.Util.oAuthInternalAPI.getRefreshToken(OAuth2Util.getOAuthGroupForClientID(clientID),clientID, refreshtoken, true);
		// The token must exist and belong to zuid. The owner check compares the decimal string of
		// zuid case-insensitively.
		if (refTok == null || !refTok.getUserZid().equalsIgnoreCase(String.valueOf(zuid))) {
			throw new OAuthException(OAuthErrorCode.invalid_code);
		}
		return addextraScopesForRefreshToken(clientID, refTok, scopes, null,null, zuid, remoteAddress, userAgent, op);
	}

	public static boolean addextraScopesForRefreshToken(String clientID, OAuthRefreshToken refreshtoken,List<OAuthScopeDetails> scopes, long zuid, String remoteAddress,String userAgent, OAuthAuditOpeation op)
					throws ResourceException, OAuthException, IAMException {
		return addextraScopesForRefreshToken(clientID,refreshtoken,scopes,null,null,zuid,remoteAddress,userAgent,op);
	}
	
	public static boolean addextraScopesForRefreshToken(String clientID, OAuthRefreshToken refreshtoken, List<OAuthScopeDetails> scopes, List<OAuthTokenOrgInfo> approvedOrgs, List<String> servicesWithNoOrgs, long zuid, String remoteAddress,String userAgent, OAuthAuditOpeation op)
			throws ResourceException, OAuthException, IAMException {
		// This maps scope id to the operation bits already granted on the token, and it is updated
		// as scopes are merged so repeated ids within one call merge too.
		Map<String, BitSet> existingScopes = new HashMap<String, BitSet>();
		if(refreshtoken.getOAuthRefreshTokenScopesList()!=null) {
			for (OAuthRefreshTokenScopes scop : refreshtoken.getOAuthRefreshTokenScopesList()) {
			existingScopes.put(scop.getScopeId(), AccountsUtil.toBitSet(scop.getAllowedOperations()));
			}
		}
		
		OAuthClient client = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(refreshtoken.getParent().getOauthAppGroupId(), clientID, false);
		if (client == null) {
			throw new OAuthException(OAuthErrorCode.invalid_client);
		}
		String zaid= null;
		// Approved orgs are upserted onto the token before any scope is written.
		if(approvedOrgs != null)
		{
			for(OAuthTokenOrgInfo oat : approvedOrgs)
			{
			OAuthRefreshTokenOrgInfo.Builder grntTokenorgInfo = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo.newBuilder().setServiceName(oat.getServiceName()).setZid(oat.getZid()).setZidtype(oat.getZidType());
			OAuthResource.getOAuthRefreshTokenOrgInfoURI(refreshtoken.getParent().getOauthAppGroupId(),
					refreshtoken.getParent().getClientId(),
					refreshtoken.getRefreshToken(),
					oat.getZid()).POSTONPUT(grntTokenorgInfo.build());
			}
		}
		for (OAuthScopeDetails scope : scopes) {
			for (AppResourceProto.App.Scope sc : scope.getScope().getScopes()) {
				// Scopes of apps whose service has no org are skipped entirely.
				if(servicesWithNoOrgs != null && servicesWithNoOrgs.contains(scope.getAppName())) {
					 continue;
				}
				BitSet ops = scope.getOperationsAsBitSet();
				if (existingScopes.containsKey(sc.getScopeId())) {
					// The new operations are the union of the requested and existing bits. If the
					// union adds nothing, the scope is left untouched and no write is made. For
					// example, existing {READ,WRITE} plus requested {READ} is skipped.
					ops.or(existingScopes.get(sc.getScopeId()));
					if(ops.equals(existingScopes.get(sc.getScopeId()))) {
						continue;
					}
				}
				int allowedOp = AccountsUtil.toInt(ops);
				existingScopes.put(sc.getScopeId(), ops);
				// For user-type tokens, the user's access grant is updated to match, except for
				// internal mobile clients. zaid is only resolved in this branch, so the audit gets
				// a null zaid for org tokens or when every scope was skipped.
				if(!OAuthToken.ZIDType.getzidType(refreshtoken.getZidType()).isOrgZidType())
				{
				 zaid = RestProtoUtil.getZAIDFromZUID(zuid); 
				 if(!OAuthConstants.OAuthClientType.getClienType(client.getClientType()).isInternalMobileClient()){
					 Accounts.getOAuthAccessGrantScopesURI(zaid, zuid, client.getClientZid(), sc.getScopeId())
						.POSTONPUT(OAuthAccessGrantScopes.newBuilder().setScopeId(sc.getScopeId()).setAllowedOperations(allowedOp).build());
				 }
				}
				OAuthRefreshTokenScopes.Builder authScope = OAuthRefreshTokenScopes.newBuilder()
						.setScopeId(sc.getScopeId()).setAllowedOperations(allowedOp);
					OAuthResource
							.getOAuthRefreshTokenScopesURI(OAuth2Util.getOAuthGroupForClientID(clientID), clientID, refreshtoken.getRefreshToken(),
									sc.getScopeId())
							.POSTONPUT(authScope.build());
			}
		}
		
		// A null operation is audited as a mobile-app scope update, the same default as the
		// shorter overloads.
		if(op == null) {
			op = OAuthAuditOpeation.UPDATE_SCOPE_MOBILEAPP;
		}
		auditOAuth(client, String.valueOf(zuid),zaid, remoteAddress, refreshtoken.getRefreshToken(), null, userAgent,op, System.currentTimeMillis(), null, ClientPortalUtil.isClientServer());
		return true;
	}

	/**
	 * This overload stores the scopes as given, with no accessibility check and no widening of ALL
	 * or WRITE. It returns only the refresh token string.
	 */
	public static String generateRefreshToken(String zuid, String zaid, List<OAuthScopeDetails> scopeDetails,
			OAuthParams params, String mobileKey, String deviceInfo) throws ResourceException, OAuthException {
		OAuthRefreshToken.Builder accBuilder = OAuthRefreshToken.newBuilder().setUserZid(zuid)
				.setZidType(OAuthToken.ZIDType.USER.getZidTypeAsInt());
		List<ScopeDetails> scpDetails = OAuthScope.getasScopeDetails(scopeDetails);
		for (ScopeDetails scope : scpDetails) {
			OAuthRefreshTokenScopes.Builder authScope = OAuthRefreshTokenScopes.newBuilder()
					.setScopeId(scope.getScopeID()).setAllowedOperations(scope.getOperationsAsInt());
			accBuilder.addOAuthRefreshTokenScopes(authScope);
		}
		OAuthRefreshTokenURI refreshURI = OAuthResource
				.getOAuthRefreshTokenURI(params.getOAuthClientObject().getParent().getOauthAppGroupId(), params.getClientId());
		if (mobileKey != null) {
			// The mobile key is stored on the token under the key name M_PRIVATE_KEY.
			accBuilder.addOAuthRefreshTokenKey(
					OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenKey.newBuilder()
							.setKeyName("M_PRIVATE_KEY").setKeyValue(mobileKey));
		}
		if (deviceInfo != null) {
			accBuilder.setDeviceName(deviceInfo);
		}

		OAuthRefreshTokenURI resp = refreshURI.POST(accBuilder.build());
		// Audit failure is logged and swallowed, so the token is still returned.
		try {
			auditOAuth(params.getOAuthClientObject(), zuid, zaid, params.getRemoteAddr(), resp.getResourceInstance(), null, params.getUserAgent(240),
					OAuthAuditOpeation.GENERATE_REFRESH_TOKEN, System.currentTimeMillis(), null, params.isClientPortal());
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while pushing OAuthaudit", e);
		}
		return ((String) refreshURI.getAttribute("Token"));
	}

	/**
	 * This returns true when the POST yields a resource instance.
	 */
	public static boolean addRemoteLoginKey(String cleintID, String key) throws ResourceException {
		return OAuthResource
				.getOAuthClientPropertiesURI(getOAuthGroupForClientID(cleintID), cleintID,
						OAuthClientPropertiesConstants.REMOTE_AUTHENTICATION_KEY)
				.POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties.newBuilder()
						.setPropName(
								OAuthClientPropertiesConstants.REMOTE_AUTHENTICATION_KEY.getOAuthClientProperty())
						.setPropValue(key).build())
				.getResourceInstance() != null;
	}

	public static boolean deleteMobileRefreshToken(String clientID, String refreshToken)
			throws ResourceException, IAMException {
		// The lookup is filtered by the current user's zuid. A token owned by another user, or an
		// unknown token, yields false without deleting anything.
		OAuthRefreshToken ort = OAuthResource
				.getOAuthRefreshTokenURI(OAuth2Util.getOAuthGroupForClientID(clientID), clientID,refreshToken)
				.getQueryString().setCriteria(
						new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.USER_ZID, IAMUtil.getCurrentUser().getZuid()))
				.build().GET();
		if (ort != null) {
			OAuthClient oauthclient = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(ort.getParent().getOauthAppGroupId(), ort.getParent().getClientId(), false);
			return deleteMobileRefreshToken(oauthclient, ort, IAMUtil.getCurrentUser());
		}
		return false;// no such refreshtoken configured for the userzid
	}
		
	/**
	 * For SSO mobile app clients the refresh token is removed only when no device row holds it or
	 * that row was deleted first; a token held by the primary device is kept and false is
	 * returned. Other client types always go on to the delete.
	 */
	public static boolean deleteMobileRefreshToken(OAuthClient oauthclient,OAuthRefreshToken ort,User user) throws ResourceException, IAMException
	{

		// The USER_ZID criteria limits the delete to a token owned by this user.
		OAuthRefreshTokenURI resultUri = OAuthResource.getOAuthRefreshTokenURI(ort.getParent().getOauthAppGroupId(),ort
				.getParent().getClientId(), ort.getRefreshToken()).getQueryString().setCriteria(new Criteria(
				OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.USER_ZID, user.getZuid())).build();
		resultUri.addHeader(HTTPHeader.AUDITING_DONE, "true");
		boolean result = false;
		if(oauthclient.getClientType() == OAuthClientType.SSO_MOBILEAPP.getType())
		{
			URI deviceURI = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid());
			deviceURI.getQueryString().setCriteria(
			new Criteria(Accounts.RESOURCE.USERDEVICE.REFRESH_TOKEN, ort.getRefreshToken()));
			UserDevice userdevice = (UserDevice) deviceURI.GET();
			result = userdevice == null ? true : (userdevice.getIsPrimary() ? false : deviceURI.DELETE());
		} else
		{
			result = true;
		}
		if (result)
		{
			resultUri.DELETE();
			// With no current request, the audit records "local" and "UNKNOWN".
			String ipAddress = IAMUtil.getCurrentRequest() != null ? IAMUtil.getRemoteUserIPAddress(IAMUtil
					.getCurrentRequest()) : "local";
			String uAgent = IAMUtil.getCurrentRequest() != null ? IAMUtil.getCurrentRequest().getHeader("User-Agent")
					: "UNKNOWN";
			auditOAuth(oauthclient, user.getZuid(), user.getZaid(), ipAddress, ort.getRefreshToken(),
					OAuthTokenRevokeReason.user_revoked.getReason(), uAgent, OAuthAuditOpeation.DELETE_REFRESH,
					System.currentTimeMillis(), null);
		}
		return result;
	}

	public static boolean isSelfClientSupport(OAuthClient cli)
	{
		if (cli != null && OAuthConstants.OAuthClientType.getClienType(cli.getClientType()).isSelfClientSupported())
		{
			return true;
		}
		return false;
	}


	
	public static OAuthResponse generateAccessForClientSideOAuth(OAuthParams oauthParams, String zuid,
			String zaid, long validityInLong) throws ResourceException, IAMException 
	{
		return generateAccessForClientSideOAuth(oauthParams, zuid, zaid, validityInLong, null);
	}
	
	/**
	 * OAuthException failures are returned as an error code in the response, never thrown;
	 * ResourceException and IAMException still propagate.
	 */
	public static OAuthResponse generateAccessForClientSideOAuth(OAuthParams oauthParams, String zuid,
			String zaid, long validityInLong, String[] approvedorgs) throws ResourceException, IAMException 
	{
		OAuthResponse response = new OAuthResponse();
		response.setState(oauthParams.getState());
		response.setRedirectURL(oauthParams.getRedirectUri());

		if (!oauthParams.isValidated())
		{
			try
			{
				oauthParams.validateParams();
			} catch (OAuthException e)
			{
				response.setErrorMessage(e.getErrorCode());
				return response;
			}
		}
		List<ScopeDetails> scopedtails;
		try
		{
			List<OAuthScopeDetails> oAuthscopedtails = oauthParams.getScopesDetail();
			scopedtails = OAuthScope.getasScopeDetails(oAuthscopedtails);
		} catch (OAuthException e)
		{
			response.setErrorMessage(OAuthException.OAuthErrorCode.invalid_scope);
			return response;
		}

		// API Access Allowed
		Policy pol =Accounts.getPolicyURI(zaid, "API_ACCESS_ALLOWED").GET();

		// A policy value of "true", in any case, ends the request with access_denied_admin before
		// any token is made.
		if(pol!=null && "true".equalsIgnoreCase(pol.getPolicyValue())){
			response.setErrorMessage(OAuthException.OAuthErrorCode.access_denied_admin);
			return response;
		}

		// Falls back to the request's username when no zuid is passed.
		zuid=zuid!=null?zuid:oauthParams.getUsername();
		if (scopedtails != null)
		{
			try
			{
				// access_token and id_token are moved out of the JSON; whatever is left is sent as
				// extra claims only when not empty.
				JSONObject tokenDetails = generateAccessToken(scopedtails, oauthParams, zuid,approvedorgs);
				response.setCode(tokenDetails.getString("access_token"));
				tokenDetails.remove("access_token");
				if(tokenDetails.has("id_token")) {
					response.setJWT(tokenDetails.getString("id_token"));
					tokenDetails.remove("id_token");
				}
				if(tokenDetails.length()>0) {
					response.setExtraClaims(tokenDetails);
				}
				response.setScopeList(oauthParams.getApprovedScopeAsString());
				// Narrowed to int, so 3600 stays 3600, but values above Integer.MAX_VALUE wrap.
				response.setExpires(Long.valueOf(validityInLong).intValue());
			} catch (OAuthException e)
			{
				response.setErrorMessage(e.getErrorCode());
				return response;
			}
		} else
		{
			response.setErrorMessage(OAuthException.OAuthErrorCode.invalid_scope);
		}
		return response;
	}
	
	/**
	 * Every requested scope must be accessible to the user; one restricted scope throws
	 * restricted_scope and nothing is posted or audited.
	 */
	private static JSONObject generateAccessToken(List<ScopeDetails> scopes, OAuthParams oauthParams, String userZid,String[] approvedorgs)
			throws ResourceException, OAuthException, IAMException 
	{
		OAuthAccessToken.Builder accBuilder = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.newBuilder()
		.setUserZid(userZid)
		.setZidType(ZIDType.USER.getZidTypeAsInt());
		List<String> servicesWithNoOrgs = new ArrayList<String>();
		
		if(approvedorgs != null) 
		{
			RequestOAuthOrgInfo orgInf = getOrgInfo(oauthParams, approvedorgs, userZid);
			// Holds the raw approved-org entries that were not of the form service.zid; scopes of
			// those services are left out of the token.
			servicesWithNoOrgs = orgInf.getExcludedService();
			List<OAuthTokenOrgInfo> tokOrg = orgInf.getOrgInfo();
			for(OAuthTokenOrgInfo oat:tokOrg) 
			{
				OAuthAccessTokenOrgInfo.Builder grntTokenorgInfo = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo.newBuilder().setServiceName(oat.getServiceName()).setZid(oat.getZid()).setZidtype(oat.getZidType()) ;
				accBuilder.addOAuthAccessTokenOrgInfo(grntTokenorgInfo);
			}
		}
		OIDCJWTCreator jwtCreator = null;
		for (ScopeDetails scope : scopes)
		{
			if(OAuthScope.isRequestedScopeAccessableToUser(userZid, scope.getScopeID(),
					scope.getOperationsAsInt(), scope.getScopeExposedType(), OAuthRequestType.EXTERNAL))
			{
				// Checked after the accessibility test, so a restricted scope throws even when its
				// service is excluded.
				if(servicesWithNoOrgs.contains(scope.getServiceName())) 
				{
					continue;
				}
				// Operations of 0 mark an internal scope; OIDC ones are gathered into one lazily
				// created JWT creator.
				if(scope.getOperationsAsInt() == 0) {
					OAuthInternalScope intScope = OAuthInternalScope.getInternalscope(scope.getScope());
					if(intScope.isOIDCScope()) {
						if(jwtCreator==null) {
							jwtCreator = new OIDCJWTCreator();
						}
						jwtCreator.setOIDCRelatedInfo(intScope);
					}
				}
				OAuthAccessTokenScopes.Builder tokenScope = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes.newBuilder()
				.setScopeId(scope.getScopeID());
				// With the NONE bit set no allowed operations are stored. ALL takes precedence
				// over WRITE, and WRITE over the exact operations.
				if (!scope.getOperationsAsBitSet().get(OAuthScopeOperation.NONE.getValue()))
				{
					if (scope.getOperationsAsBitSet().get(OAuthScopeOperation.ALL.getValue()))
					{
						tokenScope.setAllowedOperations(OAuthScope.getAllOperationsAsInt());
					} else if (scope.getOperationsAsBitSet().get(OAuthScopeOperation.WRITE.getValue()))
					{
						tokenScope.setAllowedOperations(OAuthScope.getAllWriteOperationsAsInt());
					} else
					{
						tokenScope.setAllowedOperations(scope.getOperationsAsInt());
					}
				}

				accBuilder.addOAuthAccessTokenScopes(tokenScope);
			} else
			{
				throw new OAuthException(OAuthException.OAuthErrorCode.restricted_scope);
			}
		}
		OAuthAccessTokenURI accessTokenURI = OAuthResource.getOAuthAccessTokenURI(oauthParams.getOAuthClientObject()
					.getParent().getOauthAppGroupId(), oauthParams.getOAuthClientObject().getClientId());

		OAuthAccessTokenURI resp = accessTokenURI.POST(accBuilder.build());
		String zaid = CSUtil.getZAIDFromZuid(userZid);
		
		auditOAuth(oauthParams.getOAuthClientObject(), userZid, zaid, oauthParams.getRemoteAddr(), resp
				.getResourceInstance(), null, oauthParams.getUserAgent(240),
				OAuthAuditOpeation.GENERATE_CLIENT_OAUTH, System.currentTimeMillis(), null, oauthParams.isClientPortal()); 
		
		JSONObject tokenDetails= new JSONObject();
		// The token is read from the URI attribute after the POST, not from the returned response.
		tokenDetails.put("access_token", (String) accessTokenURI.getAttribute("Token"));
		JSONObject serviceBasedConfs = null;
		Object serviceConfs = OIDCJWTCreator.getLaunchServiceContext();
		// A launch service context is used as is; the client's service-based claims are fetched
		// only when it is absent.
		if(!IAMUtil.isValid(serviceConfs)) {
			serviceConfs = getServiceBasedClaims(oauthParams.getOAuthClientObject(), oauthParams.getOIDCApp(), OIDCServiceBasedConfs.FETCH_ACCESS_TOKEN_CUSTOM_CLAIMS);
		}
		if(IAMUtil.isValid(serviceConfs)) {
			serviceBasedConfs = new JSONObject();
			List<OAuthAccessTokenOrgInfo> tknOrgInfo = accBuilder.getOAuthAccessTokenOrgInfoList();
			if(tknOrgInfo != null) 
			{
				for(OAuthAccessTokenOrgInfo inf : tknOrgInfo) 
				{
					JSONObject jobj;
					// Keys are lowercased so entries of one service merge into one object. Org
					// types other than APPACCOUNT, SERVICEORG and APPLICATION_BASED add an empty
					// object.
					String serviceName = inf.getServiceName().toLowerCase();
					if(serviceBasedConfs.has(serviceName)) {
						jobj = serviceBasedConfs.getJSONObject(serviceName);
					}else {
						jobj = new JSONObject();
					}
					if (inf.getZidtype() == ZIDType.APPACCOUNT.getZidTypeAsInt()
					    || inf.getZidtype() == ZIDType.SERVICEORG.getZidTypeAsInt()) {
						jobj.put("zid", inf.getZid());
					} else if (inf.getZidtype() == ZIDType.APPLICATION_BASED.getZidTypeAsInt()) {
						jobj.put("app_id", inf.getZid());
					}
					serviceBasedConfs.put(serviceName, jobj);
				}
				if(OIDCJWTCreator.getLaunchServiceContext() != null && oauthParams.getParameter("launch") != null) {
					String charmServ = OIDCJWTCreator.getLaunchServiceContext();
					JSONObject jobj;
					// This key is not lowercased, unlike the org keys above.
					if(serviceBasedConfs.has(charmServ)) {
						jobj = serviceBasedConfs.getJSONObject(charmServ);
					}else {
						jobj = new JSONObject();
					}
					jobj.put("extraUserInput",oauthParams.getParameter("launch"));
					serviceBasedConfs.put(charmServ, jobj);
				}
			}
			fetchAndSetAccessTokenClaims(jwtCreator,tokenDetails, oauthParams, serviceConfs, serviceBasedConfs, userZid);
		}
		// An id_token is added only when an OIDC scope asked for email or profile.
		if(jwtCreator != null &&(jwtCreator.isEmailNeeded()|| jwtCreator.isProfileNeeded())) {
			tokenDetails.put("id_token", getJWT(userZid, oauthParams, (String) accessTokenURI.getAttribute("Token"), null, serviceBasedConfs,jwtCreator));
		}
		return tokenDetails;
	}
	
	public static RequestOAuthOrgInfo getOrgInfo(OAuthParams oauthParams, String[] approvedOrgsFromParams, String userZuid) throws OAuthException
	{
		// A non-numeric zuid throws NumberFormatException here, outside the general_error
		// handling.
		return getOrgInfo(oauthParams, approvedOrgsFromParams, Long.parseLong(userZuid));
	}
	
	public static RequestOAuthOrgInfo getOrgInfo(OAuthParams oauthParams, String[] approvedOrgsFromParams, long userZuid) throws OAuthException
	{
		List<String> servicesWithNoOrgs = new ArrayList<String>();
		List <OAuthTokenOrgInfo> soInf = new ArrayList<>();
		
		try 
		{
			Map<String, RequestOAuthOrgInfo> orgs = oauthParams.getOrgInfoDetail(userZuid);
			if(approvedOrgsFromParams != null && approvedOrgsFromParams.length > 0) 
			{
				for(String aorgs : approvedOrgsFromParams)
				{
					// Entries are "service.zid" split on a literal dot: "crm.12345" picks zid
					// 12345 of service crm. "crm" or "a.b.c" have not two parts and are kept as
					// excluded entries.
					String[] serviceToOrgZid = aorgs.split("\\.");
					if(serviceToOrgZid.length == 2) 
					{
						// An unknown service or a zid not listed for it is dropped without error;
						// the zid match ignores case and takes the first hit.
						RequestOAuthOrgInfo requestOAuthOrgInfo = orgs.containsKey(serviceToOrgZid[0]) ? orgs.get(serviceToOrgZid[0]) : null;
						if(requestOAuthOrgInfo != null) 
						{
							List<OAuthTokenOrgInfo> orgInfo = requestOAuthOrgInfo.getOrgInfo();
							for(OAuthTokenOrgInfo info : orgInfo) 
							{
								if(info.getZid().equalsIgnoreCase(serviceToOrgZid[1]))
								{
									soInf.add(info);
									break;
								}
							}
						}
					}else {
						servicesWithNoOrgs.add(aorgs);
					}
				}
			}
			RequestOAuthOrgInfo reqInf = new RequestOAuthOrgInfo(soInf,servicesWithNoOrgs);
			return reqInf;
		}catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while setting multiple orgs in database", e);
			throw new OAuthException(OAuthErrorCode.general_error);
		}
	}
	
	public static boolean deleteAccessToken(String accessToken,boolean isHashed, OAuthTokenRevokeReason reason) throws ResourceException 
	{
		if(Util.isValid(accessToken))
		{
			if (!isHashed)
			{
				// Plain tokens are hashed first, since both the lookup and the group are keyed on
				// the hash.
				accessToken = getTokenHash(accessToken, false);
			}
			OAuthAccessToken tok = OAuthResource.getOAuthAccessTokenURI(getOAuthGroupForAccessTokenHash(accessToken),
					"_@DOUBLE_SLASH@", accessToken).GET();
			if (tok != null)
			{
				OAuthClient oauthclient = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(tok.getParent().getOauthAppGroupId(), tok
						.getParent().getClientId(), false);
				return deleteAccessToken(tok, oauthclient,reason);
			}
		}
		// Also returned for an empty token or one that no longer exists.
		return false;
	}
	
	public static boolean deleteAccessToken(OAuthAccessToken tok, OAuthClient oauthclient,OAuthTokenRevokeReason reason) throws ResourceException
	{
		
		boolean result = false;
		if(tok != null && oauthclient != null)
		{
			OAuthAccessTokenURI resultUri = OAuthResource.getOAuthAccessTokenURI(tok.getParent().getOauthAppGroupId(),
					tok.getParent().getClientId(), tok.getAccessToken());
			result = resultUri.DELETE();
			// The audit is written only when the delete succeeded.
			if (result)
			{
				String ipAddress = IAMUtil.getCurrentRequest() != null ? IAMUtil.getCurrentRequest().getRemoteAddr()
						: "local";
				String uAgent = IAMUtil.getCurrentRequest() != null ? IAMUtil.getCurrentRequest().getHeader("User-Agent")
						: "UNKNOWN";
				// Client-portal status is checked only when the group id is not a known app group.
				boolean isClientPortal= (OAuthAppGroup.valueByGroupID(tok.getParent().getOauthAppGroupId(),true)==null?ClientPortalUtil.isClientAccount(tok.getParent().getOauthAppGroupId()):false);
				// Client-portal tokens audit under the group id, org-type tokens with no zaid, and
				// user tokens under the user's zaid.
				String zaid= isClientPortal?tok.getParent().getOauthAppGroupId():(!ZIDType.getzidType(tok.getZidType()).isOrgZidType()?CSUtil.getZAIDFromZuid(tok.getUserZid()):null);
				auditOAuth(oauthclient, tok.getUserZid(), zaid, ipAddress, tok
						.getAccessToken(), OAuthTokenRevokeReason.user_accesstoken_revoked.getReason(), uAgent,
						OAuthAuditOpeation.DELETE_ACCESS, System.currentTimeMillis(), null,isClientPortal);
			}
		}
		return result;
	}

	public static OAuthRefreshToken getRefreshTokenObject(String refToken) throws IAMException {
		OAuthRefreshToken redf = com.adventnet.iam.internal.Util.oAuthInternalAPI.getRefreshToken(refToken, true);
		return redf;
	}

    public static boolean isActiveToken(UserDevice device){

        // A lookup failure is logged and treated as inactive.
        try {
            OAuthRefreshToken redf = com.adventnet.iam.internal.Util.oAuthInternalAPI.getRefreshToken(device.getRefreshToken(), true);
            return isActiveToken(redf);
        } catch (IAMException e) {
            LOGGER.log(Level.SEVERE, "Exception while getting current access token", e);
            return false;
        }
    }

	public static boolean isActiveToken(OAuthRefreshToken refToken){
        if (refToken != null){
            // Only an IsActive value of exactly 1 counts as active; a null token is inactive.
            return refToken.getIsActive() == 1;
        }
        return false;
    }

	public static String cloneRefreshToken(OAuthClient newClient, OAuthRefreshToken refToken, boolean deleteExistingRefreshToken, String ipAddress, String userAgent) {
		// The current user is preferred; without one, only a user-type token can find its owner by
		// zuid.
		if (IAMUtil.getCurrentUser() != null) {
			return cloneRefreshToken(newClient, refToken, IAMUtil.getCurrentUser(), deleteExistingRefreshToken, ipAddress, userAgent);
		} else {
			// if zid is user zid then the current user may be null
			if (refToken.getZidType() == ZIDType.USER.getZidTypeAsInt()) {
				try {
					User user = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(refToken.getUserZid());
					return cloneRefreshToken(newClient, refToken, user, deleteExistingRefreshToken, ipAddress, userAgent);
				} catch (IAMException e) {
					LOGGER.log(Level.SEVERE, "Excepiton while clonning the refresh token ", e);
				}
			}
		}
		// Reached for non-user tokens with no current user, or when the owner lookup failed.
		return null;
	}
  

  /**
   * Used to migrate RefreshToken from oldoauthClient to newOauthClient.
   */
  public static String cloneRefreshToken(OAuthClient newClient, OAuthRefreshToken refToken, User u,
      boolean deleteExistingRefreshToken, String ipAddress,
      String userAgent) {
    // The new token starts as a copy of every set field of refToken.
    OAuthRefreshToken newRefreshToken = OAuthRefreshToken.newBuilder().mergeFrom(refToken).build();
    OAuthRefreshTokenURI newTokenURI = OAuthResource
        .getOAuthRefreshTokenURI(newClient.getParent().getOauthAppGroupId(),
            newClient.getClientId());
    try {
      OAuthRefreshTokenURI resp = newTokenURI.POST(newRefreshToken);
      auditOAuth(newClient, refToken.getUserZid(), u.getZaid(),
          ipAddress, resp.getResourceInstance(),
          OAuthTokenRevokeReason.user_accesstoken_revoked.getReason(), userAgent,
          OAuthConstants.OAuthAuditOpeation.GENERATE_REFRESH_TOKEN,
          System.currentTimeMillis(), null);
      OAuthClient oldclient = com.adventnet.iam.internal.Util.oAuthInternalAPI
              .getOAuthClient(refToken.getParent().getOauthAppGroupId(),
              refToken.getParent().getClientId(), false);
      if (Util.isValid(refToken.getDeviceName())) {
        try {
          // A device name that parses as JSON is left alone. Only a non-JSON device name is
          // treated as a device key, and its client link is moved to the new client and new token.
          new JSONObject(refToken.getDeviceName());
        } catch (JSONException e) {
          // The device record is looked up by the current request user's ZUID, not by u.
          OAuthMobileUserDeviceClientsURI deviceclienturi = OAuthDBUtil
              .getMobileUserDeviceClientsUri(refToken.getDeviceName(), IAMUtil.getCurrentUser().getZuid(),
                    String.valueOf(oldclient.getClientZid()), true);
          deviceclienturi.PUT(OAuthMobileUserDevice.OAuthMobileUserDeviceClients.newBuilder().setClientZid(newClient.getClientZid())
              .setRefreshToken(resp.getResourceInstance()).build());
        }
      }
      // The old token is removed only after the new token is posted and the device link is moved.
      // On an earlier failure the old token stays.
      if (deleteExistingRefreshToken) {
        deleteRefreshToken(oldclient, refToken, OAuthTokenRevokeReason.mobile_client_migration, u.getZaid(), false);
      }
      OAuthClientType clientType = OAuthClientType.getClienType(newClient.getClientType());
      // Mobile clients get a fresh mobile access grant. External clients instead inherit the old
      // client's grant.
      if (clientType.getIsMobileApp()) {
        OAuthDBUtil.addMobileAccessGrant(u.getZaid(), u.getZuid(), String.valueOf(newClient.getClientZid()),
            ipAddress, userAgent);
      } else if (clientType.isExternalType()) {
        try {
          OAuthAccessGrantURI newAccessGrantURI = Accounts
              .getOAuthAccessGrantURI(u.getZaid(), u.getZuid(), newClient.getClientZid());
          // An access grant, with its scopes, is copied from the old client only when the new
          // client has none yet. A failure here is logged and does not stop the token being
          // returned.
          if (newAccessGrantURI.GET() == null) {
            OAuthAccessGrant accessGrant = (OAuthAccessGrant) Accounts
                .getOAuthAccessGrantURI(u.getZaid(), u.getZuid(), oldclient.getClientZid())
                .addSubResource(Accounts.RESOURCE.OAUTHACCESSGRANTSCOPES.table()).GET();
            OAuthAccessGrant newAccessGrant = OAuthAccessGrant.newBuilder().mergeFrom(accessGrant)
                .setClientZid(String.valueOf(newClient.getClientZid())).build();
            newAccessGrantURI.POST(newAccessGrant);
          }
        } catch (Exception e) {
          LOGGER.log(Level.SEVERE,"Exception while adding access grant ",e);
        }
      }
      // The token is read from newTokenURI's "Token" attribute, not from resp.
      return (String) newTokenURI.getAttribute("Token");
    } catch (ResourceException e) {
      LOGGER.log(Level.SEVERE, "Exception while creating new refresh token", e);
    }catch(Exception e){
      LOGGER.log(Level.SEVERE, "Exception while creating new refresh token ",e);
    }
    // Null means some step failed, possibly after the new token was already stored.
    return null;
  }
  
  //For internal clients
  public static OAuthRefreshToken cloneInternalRefreshToken(OAuthClient newClient,
      OAuthRefreshToken refToken, String ipAddress, String userAgent,
      String zid) {
    
    // The copy keeps every field of refToken except its scopes.
    OAuthRefreshToken newRefreshToken = OAuthRefreshToken.newBuilder().mergeFrom(refToken)
        .clearOAuthRefreshTokenScopes().build();
    
    OAuthRefreshTokenURI newTokenURI = (OAuthRefreshTokenURI) OAuthResource
        .getOAuthRefreshTokenURI(newClient.getParent().getOauthAppGroupId(), newClient.getClientId())
        .addAttribute("IGNORE_REFRESH_TOKEN", true);
    
    try {
      OAuthClient oldclient = com.adventnet.iam.internal.Util.oAuthInternalAPI
              .getOAuthClient(refToken.getParent().getOauthAppGroupId(),
              refToken.getParent().getClientId(), false);

      User user = null;
      // A user is resolved only for USER_INTERNAL clients. For any other type, zaid stays null in
      // the deletion and the audit.
      if(newClient.getClientType() == OAuthConstants.OAuthClientType.USER_INTERNAL.getType()) {
        user = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(zid);
      }
      String zaid = user != null ? user.getZaid() : null;
      
      // The old token is deleted before the new one is posted, so if the POST or a later step
      // throws, the old token is already gone and the method returns null.
      deleteRefreshToken(oldclient, refToken, OAuthTokenRevokeReason.internal_client_migration, zaid, false);
      
      OAuthRefreshTokenURI resp = newTokenURI.POST(newRefreshToken);
      auditOAuth(newClient, refToken.getUserZid(), zaid,
          ipAddress, resp.getResourceInstance(),
          null, userAgent,
          OAuthConstants.OAuthAuditOpeation.GENERATE_REFRESH_TOKEN,
          System.currentTimeMillis(), null);
      // Scopes are approved, and the user is stored in the thread-local under "user", only when a
      // user was resolved and the token's zid type is 1.
      if (user != null && refToken.getZidType() == 1) {
        addApprovedScopeToUser(user, String.valueOf(newClient.getClientZid()), null, ipAddress, userAgent);
        ThreadLocalObjects.addToThreadLocal("user", user);
      }
      return resp.GET();
    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, "Exception while migrating RefreshTokens from old to new clients ", e);
    }
    return null;
  }  
  
  /**
   * Returns null when the current request is not OAuth-token based or the lookup fails.
   */
  public static OAuthAccessToken getAccessTokenForMFAApp() {
    if (IAMUtil.getCurrentTokenType() == IAMUtil.TokenType.OAUTHTOKEN) {
      String accToken = IAMUtil.getCurrentTicket();
      // The stored access token is found by its hash, not by the raw ticket.
      String accTokenHash = getTokenHash(accToken, true);
      try {
        OAuthAccessToken tok = OAuthResource.getOAuthAccessTokenURI(getOAuthGroupForAccessTokenHash(accTokenHash),"_@DOUBLE_SLASH@", accTokenHash).GET();
        return tok;
      } catch (ResourceException e) {
        LOGGER.log(Level.SEVERE,"Exception while getting current access token",e);
      }
    }
    return null;
  }

  public static void removeAllApiSessions(User u) throws IAMException {

    // When this setting is off, password-reset cleanup is skipped entirely.
    if (!AccountsConfiguration.IS_OAUTH_SEESION_EXPIRES_PASSWORD_RESET.toBooleanValue()) {
      return;
    }
    List<OAuthClient> retLis = getAllUserApprovedClients(u, null);
    if (retLis != null) {
      for (OAuthClient re : retLis) {
        // SSO mobile clients go through the device-aware path with reason password_reset, so
        // primary or verified devices keep their tokens.
        if (re.getClientType() == OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType()) {
          checkAndDeleteSSOToken(re, u);
        } else {
          deleteToken(re, u, true);
        }
      }
    }
  }
  /**
   * Revokes, for the reason given, every token that the user's approved clients hold; an SSO
   * mobile client keeps the tokens of the user's primary or verified devices.
   */
  public static void removeAllApiSessions(User u, OAuthTokenRevokeReason reason) throws IAMException {
    List<OAuthClient> retLis = getAllUserApprovedClients(u, null);
    if (retLis != null) {
      for (OAuthClient re : retLis) {
        if (re.getClientType() == OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType()) {
          checkAndDeleteSSOToken(re, re.getOAuthRefreshTokenList(), u, reason, true);
        } else {
          deleteToken(re, u, true, false, reason);
        }
      }
    }
  }
  /**
   * Defaults isClientPortal to false.
   */
  private static void deleteToken(OAuthClient re,User u,boolean deleteAccessGrant) {
    deleteToken(re,u,deleteAccessGrant,false);
  }
  private static void deleteToken(OAuthClient re, User u, boolean deleteAccessGrant,
      boolean isClientPortal) {
    deleteToken(re, u, deleteAccessGrant, isClientPortal, OAuthTokenRevokeReason.user_revoked);
  }

  private static void deleteToken(OAuthClient re, User u, boolean deleteAccessGrant,
      boolean isClientPortal, OAuthTokenRevokeReason reason) {
    // Any failure is logged and swallowed, so some tokens may already be deleted when it stops.
    try {
      List<OAuthRefreshToken> toklis = re.getOAuthRefreshTokenList();
      for (OAuthRefreshToken rt : toklis) {
        deleteRefreshToken(re, rt, reason, u.getZaid(), isClientPortal);
      }

      // The grant is deleted only after every refresh token of the client has been processed.
      if (deleteAccessGrant) {
        Accounts.getOAuthAccessGrantURI(u.getZaid(), Long.valueOf(u.getZUID()), re.getClientZid())
            .addHeader("X-Refresh-Token-Deleted", "true").DELETE();
      }

    } catch (Exception e) {
    	LOGGER.log(Level.WARNING,"Exception while deleting refresh token",e);
    }
  }

  public static void deleteClientTokens(User u, boolean deleteApprovedMobileApps,
      boolean includeOneauth, boolean deleteApprovedExternal) throws IAMException {
    if (!AccountsConfiguration.IS_OAUTH_SEESION_EXPIRES_PASSWORD_RESET.toBooleanValue()) {
      return;
    }
    removeOtherSessions(u, null, null, deleteApprovedMobileApps, includeOneauth, deleteApprovedExternal);
    

  }

  public static void removeOtherSessions(User u, String clientId, String skipToken,
      boolean deleteApprovedMobileApps, boolean includeOneauth, boolean deleteApprovedExternal)
      throws IAMException {
    removeOtherSessions(u, clientId, skipToken, deleteApprovedMobileApps, includeOneauth, deleteApprovedExternal, false);
  }

  public static void removeOtherSessions(User u, String clientId, String skipToken,
    boolean deleteMobileAppOnly, boolean includeOneauth, boolean deleteExternalAppOnly, boolean isClientPortal)
      throws IAMException {
    
    // With both flags false nothing is removed, so includeOneauth alone has no effect.
    if(!deleteMobileAppOnly && !deleteExternalAppOnly) {
      return;
    }
    
    List<OAuthClient> retLis = getAllUserApprovedClients(u, skipToken);
    if (retLis != null) {
      for (OAuthClient re : retLis) {
        if (deleteMobileAppOnly) {
          if (re.getClientType() == OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType()
              && includeOneauth) {
            checkAndDeleteSSOToken(re, re.getOAuthRefreshTokenList(), u,
                OAuthTokenRevokeReason.user_revoked);
          } else if (re.getClientType() == OAuthConstants.OAuthClientType.MOBILE_APP.getType()) {
              // The access grant is kept for the client whose id equals clientId, but its tokens
              // are still deleted. With a null clientId every grant is deleted.
              deleteToken(re, u, !re.getClientId().equals(clientId), isClientPortal);
            }
          }
        // A client can match both branches when both flags are set. This call always passes
        // isClientPortal as false.
        if (deleteExternalAppOnly && !OAuthConstants.OAuthClientType
            .getClienType(re.getClientType()).isInternalMobileClient()) {
            deleteToken(re, u, !re.getClientId().equals(clientId));
          }
      }
  }
  }

  public static void checkAndDeleteSSOToken(OAuthClient client, List<OAuthRefreshToken> refTokens,
      User u, OAuthTokenRevokeReason reason, boolean inActiveMFADevice) {
    try {
      // The map is filled only for SSO_MOBILEAPP clients. For any other client every token misses
      // the map and is deleted.
      Map<String, UserDevice> maps = new HashMap<String, UserDevice>();
      if (client
          .getClientType() == OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType()) {
        UserDevice ds[] = Accounts.getUserDeviceURI(u.getZaid(), String.valueOf(u.getZUID())).GETS();
        if(ds != null) {
          for (UserDevice ud : ds) {
            if (Util.isValid(ud.getRefreshToken())) {
              maps.put(ud.getRefreshToken(), ud);
            }
          }
        }
      }
      for (OAuthRefreshToken rt : refTokens) {
        UserDevice ud = maps.get(rt.getRefreshToken());
        if (ud == null) {
          deleteRefreshToken(client, rt, reason, u.getZaid(),false);
          continue;
        }
        // A secondary, unverified device loses its token. The device record is removed only if
        // that token deletion reported success.
        if (AccountsConfiguration.REMOVE_SECONDARY_DEVICES_ON_SESSIONINVALIDATE
            .toBooleanValue() && !ud.getIsPrimary() && !ud.getIsVerified()) {
          if (deleteRefreshToken(client, rt, reason, u.getZaid(), false)) {
            Accounts.getUserDeviceURI(u.getZaid(), u.getZuid(), ud.getDeviceTokenApl()).DELETE();
          }
          continue;
        }
        // Tokens of primary or verified devices are never deleted here. With inActiveMFADevice
        // they get IsActive 2 and are audited as DELETE_REFRESH; otherwise they are left
        // unchanged.
        if (inActiveMFADevice) {
          OAuthResource
              .getOAuthRefreshTokenURI(rt.getParent().getOauthAppGroupId(),
                  rt.getParent().getClientId(), rt.getRefreshToken())
              .PUT(OAuthRefreshToken.newBuilder()
                  .setIsActive(2).build());
          // Without a current request, "local" and "UNKNOWN" are audited in place of the IP and
          // user agent.
          String ipAddress =
              IAMUtil.getCurrentRequest() != null ? IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest()) : "local";
          String uAgent =
              IAMUtil.getCurrentRequest() != null ? IAMUtil.getCurrentRequest().getHeader("User-Agent") : "UNKNOWN";
          auditOAuth(client, rt.getUserZid(), u.getZaid(), ipAddress, rt.getRefreshToken(), null,
              uAgent, OAuthConstants.OAuthAuditOpeation.DELETE_REFRESH, System.currentTimeMillis(),
              null);
        }
      }
    } catch (ResourceException e) {
    	LOGGER.log(Level.WARNING,"Exception while deleting SSO token",e);
    }
  }

  private static void checkAndDeleteSSOToken(OAuthClient client, User u) {
    List<OAuthRefreshToken> toklis = client.getOAuthRefreshTokenList();
    checkAndDeleteSSOToken(client, toklis, u, OAuthTokenRevokeReason.password_reset, true);
  }

  private static void checkAndDeleteSSOToken(OAuthClient client,
      List<OAuthRefreshToken> refTokens, User u, OAuthTokenRevokeReason reason) {

    // This overload always passes inActiveMFADevice as true.
    checkAndDeleteSSOToken(client, refTokens, u, reason, true);

  }

  public static void activeRefershToken(UserDevice device, User user) {
    if (device != null && Util.isValid(device.getRefreshToken())) {
      try {
        OAuthRefreshToken rt = com.adventnet.iam.internal.Util.oAuthInternalAPI
            .getRefreshToken(device.getRefreshToken(), true);
        // Sets IsActive to 1 on the token bound to the device, where checkAndDeleteSSOToken sets
        // 2.
        OAuthResource
            .getOAuthRefreshTokenURI(rt.getParent().getOauthAppGroupId(),
                rt.getParent().getClientId(), rt.getRefreshToken())
            .PUT(OAuthRefreshToken.newBuilder()
                .setIsActive(1).build());

        OAuthClient oauthclient = com.adventnet.iam.internal.Util.oAuthInternalAPI
            .getOAuthClient(rt.getParent().getOauthAppGroupId(), rt.getParent().getClientId(), false);
        String ipAddress =
            IAMUtil.getCurrentRequest() != null ? IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest()) : "local";
        String uAgent =
            IAMUtil.getCurrentRequest() != null ? IAMUtil.getCurrentRequest().getHeader("User-Agent") : "UNKNOWN";
        auditOAuth(oauthclient, rt.getUserZid(), user.getZaid(), ipAddress, rt.getRefreshToken(),
            null, uAgent, OAuthConstants.OAuthAuditOpeation.ACTIVATE_MOBILE_REFRESH_TOKEN,
            System.currentTimeMillis(), null);
      } catch (ResourceException e) {
        LOGGER.log(Level.WARNING,"Exception while changing SSO token",e);
      }
    }

  }
  
  public static boolean deleteOAuthClient(String clientId)
  {
    return deleteOAuthClient(null, clientId);
  }
  
  public static boolean deleteOAuthClient(String groupId,String clientId)
  {
    return deleteOAuthClient(groupId, clientId,null);
  }
  public static boolean deleteOAuthClient(String groupId,String clientId, String header)
  {
    try {
    	// A blank clientId returns false without any lookup.
    	if(!Util.isValid(clientId))
    	{
    		return false;
    	}
    	// A null groupId is resolved from the clientId.
    	groupId = groupId !=null ? groupId : getOAuthGroupForClientID(clientId);
	  // Each token type is deleted by a CREATED_TIME != 0 filter before the client itself, and the
	  // client DELETE repeats the same filters.
	  Criteria crt = new Criteria(OAuthResource.RESOURCE.OAUTHGRANTTOKEN.CREATED_TIME, Criteria.Comparator.NOT_EQUALS, 0);
	  OAuthResource.getOAuthGrantTokenURI(groupId, clientId).getQueryString().addSubResource(OAuthResource.RESOURCE.OAUTHGRANTTOKEN.table(), crt).build().DELETE();
	
	  Criteria crt1 = new Criteria(OAuthResource.RESOURCE.OAUTHACCESSTOKEN.CREATED_TIME, Criteria.Comparator.NOT_EQUALS, 0);
	  OAuthResource.getOAuthAccessTokenURI(groupId, clientId).getQueryString().addSubResource(OAuthResource.RESOURCE.OAUTHACCESSTOKEN.table(), crt1).build().DELETE();
	  
	  Criteria crt2 = new Criteria(OAuthResource.RESOURCE.OAUTHDEVICETOKEN.CREATED_TIME, Criteria.Comparator.NOT_EQUALS, 0);
	  OAuthResource.getOAuthDeviceTokenURI(groupId, clientId).getQueryString().addSubResource(OAuthResource.RESOURCE.OAUTHDEVICETOKEN.table(), crt2).build().DELETE();
	  
	  Criteria crt3 = new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.CREATED_TIME, Criteria.Comparator.NOT_EQUALS, 0);
	  OAuthResource.getOAuthRefreshTokenURI(groupId, clientId).getQueryString().addSubResource(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.table(), crt3).build().DELETE();
	  
	  Criteria crt4 = new Criteria(OAuthResource.RESOURCE.OAUTHAPITOKEN.CREATED_TIME, Criteria.Comparator.NOT_EQUALS, 0);
	  OAuthResource.getOAuthApiTokenURI(groupId, clientId).getQueryString().addSubResource(OAuthResource.RESOURCE.OAUTHAPITOKEN.table(), crt4).build().DELETE();
	 
      OAuthClientURI clientURI =  (OAuthClientURI) OAuthResource.getOAuthClientURI(groupId, clientId).getQueryString()
         .addSubResource(OAuthResource.RESOURCE.OAUTHGRANTTOKEN.table(), crt)
         .addSubResource(OAuthResource.RESOURCE.OAUTHACCESSTOKEN.table(), crt1)
         .addSubResource(OAuthResource.RESOURCE.OAUTHDEVICETOKEN.table(), crt2)
         .addSubResource(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.table(), crt3)
         .addSubResource(OAuthResource.RESOURCE.OAUTHAPITOKEN.table(), crt4)
         .build();
      // A non-null header is sent as "true" on both the DELETE and the check that follows.
      if(header!=null)
      {
    	  clientURI.addHeader(header, "true");
      }
      clientURI.DELETE();
      
      if(header!=null)
      {
    	  // Success is decided by reading the client back: true only if it no longer exists.
    	  return OAuthResource.getOAuthClientURI(groupId, clientId).addHeader(header, "true").GET() == null;
      }

      return OAuthResource.getOAuthClientURI(groupId, clientId).GET() == null;
      
	} catch (Exception e) {
		LOGGER.log(Level.WARNING,"Exception while deleting the oauthclient",e);
	}
  	return false;
  }

	/**
	 * Branch order decides the rule. A mobile client is judged only by the mobile policy, whatever
	 * its restricted type. The custom-org-space prefix check comes before restricted_org_client.
	 */
	public static boolean isClientAccesable(OAuthClient client, User user) {

		boolean isAccessible = false;

		if (client != null && user != null) {
			try {
				if (isMobileApp(client)) {
					AccountsProto.Account.Policy pol = Accounts.getPolicyURI(user.getZaid(), "RESTRICTED_INTERNAL_APP_ACCESS").GET();
					// For mobile clients a missing policy, or any value other than "true", leaves
					// the client open to everyone.
					if (pol != null && pol.getPolicyValue().equalsIgnoreCase("true")) {
						isAccessible = isUserAccesableClientId(String.valueOf(client.getClientZid()), user);
					} else {
						isAccessible = true;
					}
				} else if (client.getIsRestricted() == OAuthRestrictedType.org_client.getType()) {
					isAccessible = (com.adventnet.iam.internal.Util.USERAPI.getZOID(Long.parseLong(client.getZid())) == user.getZOID());
				} else if (client.getClientId().startsWith(OAuthAppGroup.CUSTOM_ORG_SPACE.getOAuthAppGroupID())) {
					String groupId = getOAuthGroupForClientID(client.getClientId());
					// The text after the custom-org-space prefix of the group id is treated as a
					// ZAAID. Its ZAID must match the user's, ignoring case.
					String zaid = RestProtoUtil.getZAIDFromZAAID(groupId.substring(OAuthAppGroup.CUSTOM_ORG_SPACE.getOAuthAppGroupID().length()));
					if (zaid.equalsIgnoreCase(user.getZaid())) {
						isAccessible = true;
					}
				} else if (client.getIsRestricted() == OAuthRestrictedType.restricted_org_client.getType()) {
					String propValue = null;
					// The client zid is used as the OIDC app id only when the zid type is 3.
					// Otherwise the per-user allow list decides.
					if(client.getZidType() == 3) {
						propValue = client.getZid();
					}
					if (Util.isValid(propValue)) {
						isAccessible = isOIDCAppAccessableToUser(client.getParent().getOauthAppGroupId(), propValue, user);
					} else {
						isAccessible = isUserAccesableClientId(String.valueOf(client.getClientZid()), user);
					}
				} else {
					AccountsProto.Account.Policy pol = Accounts.getPolicyURI(user.getZaid(), "RESTRICTED_API_ACCESS").GET();
					// The same rule applies here: only a policy value of "true" restricts API
					// clients to the allow list.
					if (pol == null || !pol.getPolicyValue().equalsIgnoreCase("true")) {
						isAccessible = true;
					} else {
						isAccessible = isUserAccesableClientId(String.valueOf(client.getClientZid()), user);
					}
				}

			} catch (ResourceException | NumberFormatException e) {
				LOGGER.log(Level.WARNING, "Unable to check restricted client ids", e);
				// If a policy lookup fails or the client zid does not parse as a long, only
				// clients of the normal_client type are granted. Every other type is denied.
				isAccessible = client.getIsRestricted() == OAuthRestrictedType.normal_client.getType();
			}
		}
		return isAccessible;
	}

	/**
	 * Any allowed-clients record for this user and client zid is a grant. Its contents are not
	 * checked.
	 */
	private static boolean isUserAccesableClientId(String client_zid, User user) throws ResourceException {
		AccountsProto.Account.User.OAuthAllowedClients allowed_client = Accounts.getOAuthAllowedClientsURI(
				user.getZaid(), user.getZUID(), client_zid).GET();
		if (allowed_client != null) {
			return true;
		}
		return false;
	}

	private static boolean isOIDCAppAccessableToUser(String appAccountId, String appId, User user)
			throws ResourceException {
		return isOIDCAppAccessableToUser(getAppAccountOrgType(appAccountId), appAccountId, appId, user);
	}

	/**
	 * Whether the OIDC app is one of the user's apps in the app account of that org type.
	 */
	public static boolean isOIDCAppAccessableToUser(int orgType, String appAccountId, String appId, User user)
			throws ResourceException {
		List<String> allspApps = com.adventnet.iam.internal.Util.appAccountVOAPI.getAllOIDCAppsOfUser(orgType, appAccountId, user.getZuid());
		// A null app list denies access.
		if (allspApps == null) {
			return false;
		}
		for (String app : allspApps) {
			if (app.equals(appId)) {
				return true;
			}
		}
		return false;
	}

	public static void allowImplicitFlowForSession(OAuthParams oauthparams) {
		try {
			TokenPairAuthToken tokenPairAuthToken = Accounts
					.getTokenPairAuthTokenURI(IAMUtil.getCurrentUser().getZaid(), IAMUtil.getCurrentUser().getZuid(),
							"_@DOUBLE_SLASH@", IAMUtil.getCurrentTicket())
					.GET();
			// StringUtils.join gives null when the approvedOrgs parameter is absent, so orgInfo
			// then counts as not valid.
			String orgInfo = StringUtils.join(oauthparams.getParameterArray("approvedOrgs"), ",");
			boolean isValidOrgInfo = Util.isValid(orgInfo);
			// The grant is written when this session's token has no grant for the client yet, or
			// whenever approved orgs were sent. A repeat approval therefore rewrites the grant
			// through POSTONPUT with the new org info.
			if (tokenPairAuthToken != null && (Accounts.getOAuthSessionGrantURI(IAMUtil.getCurrentUser().getZaid(),
					IAMUtil.getCurrentUser().getZuid(), tokenPairAuthToken.getParent().getToken(),
					oauthparams.getOAuthClientObject().getClientZid()).GET() == null || isValidOrgInfo)) {
				OAuthSessionGrant.Builder implicitbuilder = OAuthSessionGrant
						.newBuilder().setClientZid(Long.parseLong(oauthparams.getOAuthClientObject().getClientZid()));
				JSONObject sessiongrantdetails = new JSONObject();
				sessiongrantdetails.put("status", true);
				if (isValidOrgInfo) {
					implicitbuilder.setOrgInfo(orgInfo);
					sessiongrantdetails.put("orgInfo", orgInfo);
				}
				Accounts
						.getOAuthSessionGrantURI(IAMUtil.getCurrentUser().getZaid(),
								IAMUtil.getCurrentUser().getZuid(), tokenPairAuthToken.getParent().getToken(),
								oauthparams.getOAuthClientObject().getClientZid())
						.POSTONPUT(implicitbuilder.build());
				if (BeanProxy.isCacheEnabled()) {
					// The cache key uses the SHA-512 hex of the current ticket, not the ticket
					// itself. The map field is the client zid, and the value is a JSON like
					// {"status":true,"orgInfo":"..."}.
					MemCacheKey key = MemCacheConstants.getOAuthImplicitGrantedKeys(
							CodecUtil.sha512Hex(IAMUtil.getCurrentTicket()));
					MemCacheInternalUtil.putStringInMap(MemCacheConstants.OAUTH, key,
							String.valueOf(oauthparams.getOAuthClientObject().getClientZid()), sessiongrantdetails.toString());
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while adding Implicit Grant clients", e);
		}
	}

	public static String getClientPropertyValue(String clientId, boolean isClientZid, String propertyName) throws IAMException {
		if (Util.isValid(clientId)) {
			OAuthClient client = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, isClientZid);
			return getClientPropertyValue(client, propertyName);
		}
		return null;
	}

	public static String getClientPropertyValue(OAuthClient oauthclient, String propertyName) {
		try {
			if (oauthclient != null) {
				List<OAuthClientProperties> properties = oauthclient.getOAuthClientPropertiesList();
				if (properties != null && !properties.isEmpty()) {
					for (OAuthClient.OAuthClientProperties prop : properties) {
						// Property names are matched ignoring case, and the first match wins.
						if (prop.getPropName().equalsIgnoreCase(propertyName)) {
							return prop.getPropValue();
						}
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while getting AccessToken", e);
		}
		return null;
	}

	public static boolean updateOAuthClient(String clientId, String appGroupId, String clientName, String homePageUrl,
			org.json.JSONArray clientRedirectURL, org.json.JSONArray clientScopes, org.json.JSONArray clientJsDomains,
			ICRESTUri uri, ResourceObject resourceObject) {

		try {
			OAuthClient client = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(appGroupId, clientId,
					false);
			if (!com.adventnet.iam.internal.Util.isValid(client)) {
				return false;
			}
			OAuthClient.Builder oauth = OAuthClient.newBuilder();

			boolean isModified = false;
			// The name is sent only when it changed. Any valid home page URL is sent and triggers
			// a PUT, even if it is the same as before.
			if (Util.isValid(clientName) && !clientName.equals(client.getClientName())) {
				oauth.setClientName(clientName);
				isModified = true;
			}
			if (Util.isValid(homePageUrl)) {
				oauth.setHomePageUrl(homePageUrl);
				isModified = true;
			}

			if (isModified) {
				OAuthResource.getOAuthClientURI(appGroupId, clientId).PUT(oauth.build());
			}

			// Each exist collection starts as the stored set. Requested values already stored are
			// removed from it, and whatever is left at the end is deleted. For example, stored
			// {a,b} and requested {b,c} posts c and deletes a.
			List<String> existUrl = new ArrayList<>();
			Map<String, Integer> existScopes = new HashMap<>();
			List<String> existJsDomains = new ArrayList<>();

			// get Existing Values

			List<OAuthClient.OAuthRedirectURL> redirectURL = client.getOAuthRedirectURLList();
			if (redirectURL != null && redirectURL.size() > 0) {
				for (OAuthRedirectURL url : redirectURL) {
					existUrl.add(url.getRedirectUrl());
				}
			}
			List<OAuthClientScopes> scopes = client.getOAuthClientScopesList();
			if (scopes != null && scopes.size() > 0) {
				for (OAuthClientScopes scope : scopes) {
					existScopes.put(scope.getScopeId(), scope.getAllowedOperations());
				}
			}
			List<OAuthJavaScriptDomains> js = client.getOAuthJavaScriptDomainsList();
			if (js != null && js.size() > 0) {
				for (OAuthJavaScriptDomains j : js) {
					existJsDomains.add(j.getDomain());
				}
			}

			// Redirect URL
			String[] URLs = com.adventnet.iam.internal.Util.isValid(clientRedirectURL)
					? com.adventnet.iam.internal.Util.jsonArrayToStrArray(clientRedirectURL)
					: new String[0];

			ArrayList<OAuthRedirectURL> newurls = new ArrayList<>();
			for (String url : URLs) {
				if (!existUrl.contains(url)) {
					newurls.add(OAuthRedirectURL.newBuilder().setRedirectUrl(url)
							.setRedirectUrlApl(AccountsUtil.computeAutoPermaLink(url)).build());
				} else {
					// A URL repeated in the request is posted again on its second occurrence,
					// because the first occurrence already removed it from existUrl.
					existUrl.remove(url);
				}
			}
			if (!newurls.isEmpty()) {
				OAuthResource.getOAuthRedirectURLURI(appGroupId, clientId)
						.POST(newurls.toArray(new OAuthRedirectURL[newurls.size()]));
			}
			if (!existUrl.isEmpty()) {
				for (String url : existUrl) {
					// Deletion is addressed by the auto permalink of the URL, the same value set
					// as RedirectUrlApl when the URL was created.
					OAuthResource.getOAuthRedirectURLURI(appGroupId, clientId, AccountsUtil.computeAutoPermaLink(url)).DELETE();
				}
			}

			// Scopes
			List<OAuthScopeDetails> scope = OAuthScope
					.getScopesDetail(com.adventnet.iam.internal.Util.jsonArrayToStrArray(clientScopes), false);
			for (OAuthScopeDetails s : scope) {

				// The requested group id is matched against the stored scope id.
				if (!existScopes.containsKey(s.getGroupID())) {
					OAuthResource.getOAuthClientScopesURI(appGroupId, clientId, s.getGroupID())
							.POST(OAuthClientScopes.newBuilder().setScopeId(s.getGroupID())
									.setScopeType(s.getScopeType()).setAllowedOperations(s.getOperationsAsInt())
									.build());
				} else {
					// Only the allowed operations are sent when an existing scope's operations
					// differ.
					if (!existScopes.get(s.getGroupID()).equals(s.getOperationsAsInt())) {
						OAuthResource.getOAuthClientScopesURI(appGroupId, clientId, s.getGroupID())
								.PUT(OAuthClientScopes.newBuilder().setAllowedOperations(s.getOperationsAsInt())
										.build());
					}
					existScopes.remove(s.getGroupID());
				}

			}
			if (!existScopes.isEmpty()) {
				for (String s : existScopes.keySet()) {
					OAuthResource.getOAuthClientScopesURI(appGroupId, clientId, s).DELETE();
				}
			}

			// JS domains

			String[] jsDomains = com.adventnet.iam.internal.Util.isValid(clientJsDomains)
					? com.adventnet.iam.internal.Util.jsonArrayToStrArray(clientJsDomains)
					: new String[0];
			for (String dom : jsDomains) {
				if (!existJsDomains.contains(dom)) {
					OAuthResource.getOAuthJavaScriptDomainsURI(appGroupId, clientId, AccountsUtil.computeAutoPermaLink(dom))
							.POSTONPUT(OAuthJavaScriptDomains.newBuilder().setDomain(dom).build());
				} else {
					existJsDomains.remove(dom);
				}
			}
			if (!existJsDomains.isEmpty()) {
				for (String dom : existJsDomains) {
					OAuthResource.getOAuthJavaScriptDomainsURI(appGroupId, clientId, AccountsUtil.computeAutoPermaLink(dom))
							.DELETE();
				}
			}

		} catch (ResourceException e) {
			// Writes done before a failure stay applied, so a false return can follow a partial
			// update.
			LOGGER.log(Level.WARNING, "Resource exception", e);
			return false;
		} catch (OAuthException e) {
			LOGGER.log(Level.WARNING, "Oauth exception", e);
			return false;
		}
		return true;
	}

	/**
	 * MOBILE_APP and SSO_MOBILEAPP clients both count as mobile.
	 */
	public static boolean isMobileApp(OAuthClient oAuthClient) {
		if (oAuthClient != null && (oAuthClient.getClientType() == OAuthConstants.OAuthClientType.MOBILE_APP.getType()
				|| oAuthClient
						.getClientType() == OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType())
		) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the requested scope details that are not yet approved in the given
	 * map, or only the operations still missing for a partly approved scope. A
	 * group scope is returned whole.
	 * 
	 * @param scopeDetails
	 * @param itrMap
	 * @return the missing scope details, or null if none are missing
	 */
	public static List<OAuthScopeDetails> getMissedScopeDetails(List<OAuthScopeDetails> scopeDetails,
			Map<String, Integer> itrMap) {
		List<OAuthScopeDetails> missedSDList = new ArrayList<>();

		// Each requested detail is checked id by id. The first scope id with no approval adds the
		// whole detail and ends the scan of that detail.
		for (OAuthScopeDetails sd : scopeDetails) {
			for (String scpID : sd.getScope().getScopeIds()) {
				if (itrMap.containsKey(scpID)) {
					Integer approvedScope = itrMap.get(scpID);
					// Equal operation values mean this id is fully approved and adds nothing.
					if (approvedScope != sd.getOperationsAsInt()) {
						BitSet alreadyAppoved = AccountsUtil.toBitSet(approvedScope);
						BitSet requestedAppoved = (BitSet) sd.getOperationsAsBitSet().clone();
						// Only the requested operations not yet approved remain. For example,
						// approved bits {0,1} and requested bits {0,2} leave {2}.
						requestedAppoved.andNot(alreadyAppoved);
						if (!requestedAppoved.isEmpty()) {
							OAuthScopeDetails fsd = sd.clone();
							fsd.setOpeartionBitset(requestedAppoved);
							// A group scope is added whole, not reduced to its missing operations,
							// and the rest of its ids are skipped.
							if (sd.getScope().isGroupScope()) {
								missedSDList.add(sd);
								break;
							}
							// A non-group detail gets one reduced entry per partly approved id, so
							// the same detail can appear several times.
							missedSDList.add(fsd);
						}
					}
				} else {
					missedSDList.add(sd);
					break;
				}
			}
		}
		// Callers receive null, never an empty list, when nothing is missing.
		return missedSDList.isEmpty() ? null : missedSDList;
	}

	/**
	 * Scope details which is not associated with user
	 */
	public static List<OAuthScopeDetails> getMissedScopesForUser(OAuthParams params, List<OAuthRefreshTokenScopes> scopes)
			throws OAuthException {
		List<OAuthScopeDetails> scopeDetails;
		try {
			scopeDetails = params.getScopesDetail();
			// With no stored token scopes, every requested scope counts as missing.
			if (scopes == null)
				return scopeDetails;
			return getMissedScopesForUser(scopeDetails, scopes);
		} catch (OAuthException e) {
			LOGGER.log(Level.SEVERE, "Exception while Updating scope to user details ", e);
			throw e;
		}
	}

	public static List<OAuthScopeDetails> getMissedScopesForUser(List<OAuthScopeDetails> scopeDetails,
			List<OAuthRefreshTokenScopes> scopes) throws OAuthException {
		Map<String, Integer> itrMap = new HashMap<>();
		if (scopeDetails != null && scopes != null) {
			for (OAuthRefreshTokenScopes sd : scopes) {
				itrMap.put(sd.getScopeId(), sd.getAllowedOperations());
			}
		}
		return getMissedScopeDetails(scopeDetails, itrMap);
	}

	public static OAuthClient getClientFromClientID(String clientID) {
		if (Util.isValid(clientID)) {
			try {
				// A failed lookup returns null, the same as an invalid id.
				return com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(getOAuthGroupForClientID(clientID), clientID, false);
			} catch (IAMException e) {
				LOGGER.log(Level.SEVERE, "Exception while fetching oauth client details", e);
			}
		}
		return null;
	}

	public static JSONObject getOAuthTokenOfUser(String userEmailOrOrgId) throws JSONException {
		JSONObject tokenTypeToTokenList = new JSONObject();
		try {
			User user = com.adventnet.iam.internal.Util.USERAPI.getUser(userEmailOrOrgId);
			// Input that matches no user must parse as a long zid. Otherwise the result holds only
			// "error", without "is_user".
			long zid = -1;
			boolean isUser = false;
			if (user != null) {
				zid = user.getZUID();
				isUser = true;
			} else {
				try {
					zid = Long.parseLong(userEmailOrOrgId);
				} catch (NumberFormatException e) {
					return tokenTypeToTokenList.put("error", "INVALID USER");
				}
			}
			tokenTypeToTokenList.put("is_user", isUser);
			JSONArray clientList = new JSONArray();
			// Every app group is queried twice: once for clients holding refresh tokens for the
			// zid, and once for internal API token clients for the zid.
			for (OAuthAppGroup grp : OAuthAppGroup.values()) {
				org.json.JSONObject refTokenObj;
				Criteria crtUser = new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.USER_ZID, zid);
				OAuthClient[] refTokenClients = (OAuthClient[]) OAuthResource.getOAuthClientURI(grp.getOAuthAppGroupID(), "_@DOUBLE_SLASH@").getQueryString().setCriteria(crtUser).build().GETS();
				if (refTokenClients != null && refTokenClients.length > 0) {
					for (OAuthClient refClient : refTokenClients) {
						refTokenObj = new org.json.JSONObject();
						refTokenObj.put("clientId", refClient.getClientId());
						refTokenObj.put("clientType", AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(refClient.getClientType()).name());
						refTokenObj.put("clientName", refClient.getClientName());
						refTokenObj.put("token_type", ScopeType.OAUTH.name());
						refTokenObj.put("count", OAuthResource.getOAuthRefreshTokenURI(grp.getOAuthAppGroupID(), refClient.getClientId()).getQueryString().setCriteria(crtUser).build().COUNT());
						clientList.put(refTokenObj);
					}
				}
				// The count below uses only this zid criterion, not the client type filter.
				crtUser = new Criteria(OAuthResource.RESOURCE.OAUTHAPITOKEN.ZID, zid);
				OAuthClient[] apiClients = (OAuthClient[]) OAuthResource.getOAuthClientURI(grp.getOAuthAppGroupID(), "_@DOUBLE_SLASH@").getQueryString().setCriteria(crtUser.and(new Criteria(OAuthResource.RESOURCE.OAUTHCLIENT.CLIENT_TYPE, AccountsInternalConst.OAuthConstants.OAuthClientType.INTERNAL_API_TOKEN.getType()))).build().GETS();
				if (apiClients != null && apiClients.length > 0) {
					for (OAuthClient apiClient : apiClients) {
						org.json.JSONObject clientDetails = new org.json.JSONObject();
						clientDetails.put("clientId", apiClient.getClientId());
						clientDetails.put("clientName", apiClient.getClientName());
						clientDetails.put("token_type", ScopeType.APIKEY.name());
						clientDetails.put("clientType", AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(apiClient.getClientType()).name());
						clientDetails.put("count", OAuthResource.getOAuthApiTokenURI(grp.getOAuthAppGroupID(), apiClient.getClientId()).getQueryString().setCriteria(crtUser).build().COUNT());
						clientList.put(clientDetails);
					}
				}
			}
			return tokenTypeToTokenList.put("tokenDetails", clientList);
		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING, "Exception while getting tokens for user", e);
			// A fresh object holding only "error" is returned, so partial token details and
			// "is_user" are dropped.
			return new org.json.JSONObject().put("error", e.getMessage());
		}
	}

	public static boolean deleteOAuthTokens(String clientId,String clientType,long zid)
	{
		try
		{
			// A zid of -1, a missing client id or a missing type is rejected before any lookup. A
			// type other than OAUTH or APIKEY also ends in false.
			if(!Util.isValid(clientId)||(zid==-1)||!Util.isValid(clientType))
			{
				return false;
			}
			if(clientType.equals("OAUTH"))
			{
				OAuthRefreshToken[] tokens=OAuthResource.getOAuthRefreshTokenURI(getOAuthGroupForClientID(clientId), clientId).getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.USER_ZID, zid+"")).build().GETS();
				boolean result = true;
				// Null means the lookup found nothing, and that counts as failure. The client is
				// read from the first token, since every token came from the same clientId query.
				if(tokens == null)
				{
					return false;
				}
				OAuthClient client=com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(tokens[0].getParent().getOauthAppGroupId(), tokens[0].getParent().getClientId(), false);
				// SSO mobile app tokens are removed together through checkAndDeleteSSOToken, and
				// this path reports true without a per-token result.
				if(client.getClientType() == AccountsInternalConst.OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType())
				{
					User u = com.adventnet.iam.internal.Util.USERAPI.getUser(zid);
					checkAndDeleteSSOToken(client, Arrays.asList(tokens), u, AccountsInternalConst.OAuthTokenRevokeReason.oauth_admin_revoke);
					return true;
				}
				for(OAuthRefreshToken token:tokens)
				{
					// The &= keeps deleting the remaining tokens after a failure, but any single
					// failure makes the overall result false.
					result &= deleteRefreshToken(client,token, AccountsInternalConst.OAuthTokenRevokeReason.oauth_admin_revoke);
				}
				return result;
			}
			else if(clientType.equals("APIKEY"))
			{
				return OAuthResource.getOAuthApiTokenURI(getOAuthGroupForAccessTokenHash(clientId),clientId).getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHAPITOKEN.ZID, zid+"")).build().DELETE();
			}
		}
		catch (ResourceException e)
		{
			LOGGER.log(Level.SEVERE, "Exception while deleting the tokens",e);
		}
		return false;
	}

	public static boolean deleteRefreshToken(OAuthClient oauthclient,String refreshToken,boolean isHashed, AccountsInternalConst.OAuthTokenRevokeReason revokeReason, boolean isclientportal)
	{
		try
		{
			// A raw token is hashed first. The validity check after it also covers a hash that
			// comes back empty or null.
			if(!isHashed)
			{
				refreshToken=getTokenHash(refreshToken,true);
			}
			if(!Util.isValid(refreshToken))
			{
				return false;
			}
			OAuthRefreshToken RTobj = null;
			// Without a client the token is looked up by hash alone. With a client the lookup is
			// scoped to that client's group.
			if(oauthclient==null)
			{
				RTobj=com.adventnet.iam.internal.Util.oAuthInternalAPI.getRefreshToken(refreshToken, true);
			}
			else
			{
				RTobj=com.adventnet.iam.internal.Util.oAuthInternalAPI.getRefreshToken(getOAuthGroupForAccessTokenHash(refreshToken), oauthclient.getClientId(),refreshToken,true);
			}
			if(RTobj==null)
			{
				return false;
			}
			// A zaid is resolved only for non-org zid types; org tokens are audited with a null
			// zaid.
			String zaid = !ZIDType.getzidType(RTobj.getZidType()).isOrgZidType() ? CSUtil.getZAIDFromZuid(RTobj.getUserZid()) : null;
			return deleteRefreshToken(oauthclient, RTobj, revokeReason, zaid, isclientportal);
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception while deleting the tokens", e);
		}
		return false;
	}

	/**
	 * Revokes, for the reason given, every refresh token of the client that was issued to the
	 * zid (a device's tokens stand under the device id); zaid names the org for the audit.
	 */
	public static void deleteAllRTsForZid(OAuthClient client, String userZid, String zaid, AccountsInternalConst.OAuthTokenRevokeReason revokeReason) throws ResourceException
	{
		OAuthRefreshToken[] tokens = OAuthResource.getOAuthRefreshTokenURI(client.getParent().getOauthAppGroupId(), client.getClientId()).getQueryString().setCriteria(new Criteria(RESOURCE.OAUTHREFRESHTOKEN.USER_ZID, userZid)).build().GETS();
		if(tokens != null)
		{
			for(OAuthRefreshToken token : tokens)
			{
				deleteRefreshToken(client, token, revokeReason, zaid, false);
			}
		}
	}

	public static boolean deleteRefreshToken(OAuthClient oauthclient,OAuthRefreshToken rtObj, AccountsInternalConst.OAuthTokenRevokeReason revokeReason)
	{
		try {
			String zaid = !ZIDType.getzidType(rtObj.getZidType()).isOrgZidType() ? CSUtil.getZAIDFromZuid(rtObj.getUserZid()) : null;
			return deleteRefreshToken(oauthclient, rtObj, revokeReason, zaid, false);
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception while deleting the tokens", e);
		}
		return false;
	}

	public static boolean deleteRefreshToken(OAuthClient oauthclient,OAuthRefreshToken rtObj, AccountsInternalConst.OAuthTokenRevokeReason revokeReason, String zaid,boolean isclientportal)
	{
		boolean result= false;
		try {
			// The client is loaded from the token's parent when the caller has none, because the
			// audit below needs it.
			if(oauthclient==null)
			{
				oauthclient = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(rtObj.getParent().getOauthAppGroupId(),rtObj.getParent().getClientId(),false);
			}
			OAuthRefreshTokenURI resultUri = OAuthResource.getOAuthRefreshTokenURI(rtObj.getParent().getOauthAppGroupId(), rtObj.getParent().getClientId(),rtObj.getRefreshToken());
			resultUri.addHeader(RESTConstants.HTTPHeader.AUDITING_DONE, "true");
			// Only mobile client migration sends this extra header on the delete.
			if(revokeReason == AccountsInternalConst.OAuthTokenRevokeReason.mobile_client_migration) {
				resultUri.addHeader("Disable-Access-Token-Clearance", "true");
			}
			// The audit is written only after a successful DELETE. If auditing then throws, the
			// method still returns true.
			result = resultUri.DELETE();
			if(result)
			{
				// Outside a request the IP falls back to "local" and the agent to "UNKNOWN".
				String ipAddress = IAMUtil.getCurrentRequest() != null ? IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest()) : "local";
				String uAgent = IAMUtil.getCurrentRequest() != null ? IAMUtil.getCurrentRequest().getHeader("User-Agent") : "UNKNOWN";
				auditOAuth(oauthclient,rtObj.getUserZid(),zaid,ipAddress,rtObj.getRefreshToken(), revokeReason.getReason(),uAgent,AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.DELETE_REFRESH,System.currentTimeMillis(),null, isclientportal);
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception while deleting the tokens", e);
		}
		return result;
	}

	public static boolean activateToken(final HttpServletRequest request,String refreshTokenHash,String handshakeid,String callbackUrl,boolean isActivated) throws Exception
	{
		return activateToken(request, refreshTokenHash, handshakeid, null, callbackUrl, isActivated, null);
	}

	public static boolean activateToken(final HttpServletRequest request,String refreshTokenHash,String handshakeid,String mappedhid,String callbackUrl,boolean isActivated) throws Exception
	{
		return activateToken(request, refreshTokenHash, handshakeid, mappedhid, callbackUrl, isActivated, null);
	}

	public static boolean activateToken(final HttpServletRequest request,String refreshTokenHash,String handshakeid,String mappedhid,String callbackUrl,boolean isActivated, String orgId) throws Exception
	{
		if(refreshTokenHash!=null)
		{
			OAuthRefreshToken token=com.adventnet.iam.internal.Util.oAuthInternalAPI.getRefreshToken(refreshTokenHash, true);
			// Only an inactive token is handled. A missing or already active token falls through
			// to invalid_code below.
			if(token!=null&&token.getIsActive()!=1)
			{
				OAuthClient client = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(token.getParent().getOauthAppGroupId(),token.getParent().getClientId(),false);
				// The link is removed before the accept or reject branch, so it is gone in both
				// cases. mappedhid, when given, replaces the clientZid_handshakeid key.
				if(mappedhid != null)
				{
					deleteInternalTokenLink(client.getParent().getOauthAppGroupId(), client.getClientId(), refreshTokenHash, mappedhid);
				}
				else
				{
					deleteInternalTokenLink(client.getParent().getOauthAppGroupId(), client.getClientId(), refreshTokenHash, client.getClientZid()+"_"+handshakeid);
				}
				if(!isActivated)
				{
					deleteRefreshToken(client,token,AccountsInternalConst.OAuthTokenRevokeReason.user_revoked);
					if(callbackUrl!=null)
					{
						try
						{
							JSONObject jobj= new JSONObject();
							jobj.put("action", 1);
							jobj.put("status", 0);
							jobj.put("handshakeid",handshakeid);
							Map<String, String> headers = new HashMap<String, String>();
							headers.put(RequestConstants.HEADER_NAME.SYSTEM_AUTHORIZATION.getValue(), "SystemAuth " + SecurityUtil.sign());
							headers.put("Authorization", "Zoho-Ticket " + IAMUtil.getCurrentTicket());
							headers.put("Z-SIGNED_REMOTE_USER_IP", IAMUtil.generateRemoteUserIPSignature(request));
							headers.put("Z-UserAgent",IAMUtil.getUserAgent(request));
							CSUtil.connectAndPost(callbackUrl, "details="+jobj.toString(),request.getRemoteAddr(), headers);
						}
						catch(Exception e)
						{
							LOGGER.log(Level.SEVERE, "Exception while sending the token status",e);
						}
					}
					// On rejection the callback result is only logged, and the method returns
					// false either way.
					return false;
				}
				else
				{
					OAuthRefreshToken.Builder refToken = OAuthRefreshToken.newBuilder().setIsActive(1);
					if(Util.isValid(orgId))
					{
						// When orgId is given it replaces the token's user zid, and the audit
						// below records orgId too.
						refToken.setUserZid(orgId);
					}
					OAuthResource.getOAuthRefreshTokenURI(token.getParent().getOauthAppGroupId(), token.getParent().getClientId(), refreshTokenHash).PUT(refToken.build());
					String userAgent = request.getHeader("User-Agent");
					if(AccountsInternalConst.OAuthConstants.OAuthClientType.isUserGrantAccessRequired(client.getClientType()))
					{
						OAuth2Util.addApprovedScopeToUser(IAMUtil.getCurrentUser(), String.valueOf(client.getClientZid()), null, request.getRemoteAddr(), userAgent);
					}
					OAuth2Util.auditOAuth(client, Util.isValid(orgId) ? orgId : token.getUserZid(), IAMUtil.getCurrentUser().getZaid(), request.getRemoteAddr(), token.getRefreshToken(), null, userAgent, AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.PROMPT_ACTIVATE_INTERNAL_TOKEN,System.currentTimeMillis(),null);
					if(callbackUrl!=null)
					{
						try
						{
							JSONObject jobj= new JSONObject();
							jobj.put("action", 1);
							jobj.put("status", 1);
							jobj.put("handshakeid",handshakeid);
							if(Util.isValid(orgId)) {
								jobj.put("orgId", orgId);
							}
							Map<String, String> headers = new HashMap<String, String>();
							headers.put(RequestConstants.HEADER_NAME.SYSTEM_AUTHORIZATION.getValue(), "SystemAuth "+ SecurityUtil.sign());
							headers.put("Authorization", "Zoho-Ticket " + IAMUtil.getCurrentTicket());
							headers.put("Z-SIGNED_REMOTE_USER_IP", IAMUtil.generateRemoteUserIPSignature(request));
							headers.put("Z-UserAgent",IAMUtil.getUserAgent(request));
							CSUtil.connectAndPost(callbackUrl,3000, "details="+jobj.toString(),request.getRemoteAddr(),headers);
						}
						catch(Exception e)
						{
							LOGGER.log(Level.SEVERE, "Exception while sending the token status ",e);
							// The token is already set active when this runs, so false here means
							// only that the callback failed.
							return false;
						}
					}
					return true;
				}
			}
		}
		LOGGER.log(Level.INFO,"invalid refresh token ",refreshTokenHash);
		throw new OAuthException(OAuthErrorCode.invalid_code);
	}

	public static void deleteInternalTokenLink(String groupId,String clientId,String refreshToken,String internalToken)
	{
		try
		{
			OAuthResource.getOAuthInternalTokenURI(groupId, clientId, refreshToken, internalToken).DELETE();
		} 
		catch (ResourceException e) 
		{
			LOGGER.log(Level.WARNING, "Exception while deleting oauth internal token link",e);
		}
	}

	public static List<String> getAllowedClients(String clientZid, boolean isClientZid) throws ResourceException {
		if(clientZid != null) {
			OAuthClient client = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(getOAuthGroupForClientID(clientZid), clientZid, isClientZid);
			String value = getClientPropertyValue(client, AccountsInternalConst.OAuthClientPropertiesConstants.ALLOWED_CLIENT_ZID.getOAuthClientProperty());
			if(value != null) {
				// The property holds comma-separated ids with no trimming. The list returned is a
				// new mutable copy, and null means the property is missing.
				return new ArrayList<String>(Arrays.asList(value.split(",")));
			}
		}
		return null;
	}

	/**
	 * Whether the user may hold tokens of the client type: an active user, or one moved to another
	 * DC (status 9) on an SSO mobile app, as token validation lets pass.
	 */
	public static boolean isActiveUser(User user, int clientType) {
		return user.isActive() || (user.getUserStatus() == 9 && clientType == OAuthClientType.SSO_MOBILEAPP.getType());
	}

	/**
	 * A request for an inactive token of the client that comes with an OAuth token must come from
	 * one of the client's allowed clients, as the token-by-OAuth-token calls check (an SSO mobile
	 * app's token always may); else OA113.
	 */
	public static void validateInactiveTokenRequest(String clientZid) throws IAMException {
		if(IAMUtil.getCurrentTokenType() != IAMUtil.TokenType.OAUTHTOKEN) {
			return;
		}
		OAuthToken currentOAuthToken = AccountsUtil.getCurrentOAuthToken();
		if(currentOAuthToken.getClientType() == OAuthClientType.SSO_MOBILEAPP.getType()) {
			return;
		}
		try {
			List<String> allowedClientIds = getAllowedClients(clientZid, true);
			if(allowedClientIds == null || !allowedClientIds.contains(currentOAuthToken.getClientZID())) {
				throw new IAMException(IAMErrorCode.OA113);
			}
		} catch(ResourceException e) {
			LOGGER.log(Level.WARNING, "Exception while getting the allowed clients", e);
			throw new IAMException(IAMErrorCode.Z101);
		}
	}

	public static List<String> getAllowedClients(OAuthClient client) throws ResourceException {
		if(client != null) {
			String value = getClientPropertyValue(client, AccountsInternalConst.OAuthClientPropertiesConstants.ALLOWED_CLIENT_ZID.getOAuthClientProperty());
			if(value != null) {
				return new ArrayList<String>(Arrays.asList(value.split(",")));
			}
		}
		return null;
	}

	public static char getCheckSumChar(String vcodesplit,char location)
	{
		char[] characters=vcodesplit.toCharArray();
		int start=65;
		int end=90;
		int count = 0;
		for (char c:characters)
		{
			// Only the uppercase letters 'A' (65) to 'Z' (90) add to the sum; digits and lowercase
			// letters are skipped.
			if(c>=start&&c<=end)
			{
				count=count+(c-65);
			}
		}
		int checksum=count;
		// The location char is added as its raw code, not its offset from 'A'. Example: "AB1C"
		// with location 'U' (85) gives count 0+1+2=3, then (85+3)%26=10, so the result is 'K'.
		checksum=(location+checksum)%26;
		return (char)('A'+checksum);
	}

	public static DCLocation getDeviceCodeDCLocation(String vCode)throws OAuthException
	{
		// The code must split into exactly two parts on '-'. Only the first part carries the
		// location checksum.
		String[] vCodeSplit = vCode.split("-");
		if(vCodeSplit.length!=2)
		{
			throw new OAuthException(OAuthErrorCode.invalid_code);
		}
		DCLocation location=getLocationFromCode(vCodeSplit[0]);
		if(location==null)
		{
			throw new OAuthException(OAuthErrorCode.invalid_code);
		}
		return location;
	}

	public static DCLocation getLocationFromCode(String code)
	{
		DCLocation presentLocation=DCLUtil.getPresentLocation();
		if(presentLocation==null)
		{
			presentLocation=DCLUtil.getParentLocation();
		}
		String dlocation=presentLocation.getDcOrdinal();
		dlocation=dlocation.toUpperCase();
		// The last char is the checksum and the rest is the payload, so code must be non-empty or
		// substring throws.
		String actualCode = code.substring(0, code.length() - 1);
		char locationmeta=code.charAt(code.length()-1);
		// The present location is tried first so the usual case needs no scan of the list. If
		// there is no present location, the parent location is used.
		if(locationmeta==getCheckSumChar(actualCode,dlocation.toUpperCase().charAt(0)))
		{
			return presentLocation;
		}
		else
		{
			Collection<DCLocation> locationlist=DCLUtil.getLocationList();
			// This is a reference check, so only the shared empty-list instance is skipped. Any
			// other empty collection just runs no iterations, and the method returns null.
			if(locationlist!=Collections.EMPTY_LIST)
			{
				for (DCLocation location:locationlist)
				{
					if(location==presentLocation)//ignoring present location as we have already verified that
					{
						continue;
					}
					String locString=location.getDcOrdinal();
					if(locationmeta==getCheckSumChar(actualCode,locString.toUpperCase().charAt(0)))
					{
						return location;
					}
				}
			}
		}
		return null;
	}

	public static String getInternalTokenMappedToHandshakeId(String handShakeId,OAuthClient client) throws OAuthException, ResourceException
	{
		MemCacheKey key=MemCacheInternalUtil.getHandShakeToTokenMapping(handShakeId);
		// The cache is tried first. On a miss the internal token resource is read, and if it is
		// absent the result is invalid_code.
		String refreshToken=MemCacheUtil.get(MemCacheConstants.OPTIONAL_POOL,key);
		if(refreshToken==null)
		{
			OAuthInternalToken oit=OAuthResource.getOAuthInternalTokenURI(client.getParent().getOauthAppGroupId(), client.getClientId(), "_@DOUBLE_SLASH@", handShakeId).GET();
			if(oit!=null)
			{
				return oit.getParent().getRefreshToken();
			}
			else
			{
				throw new OAuthException(OAuthErrorCode.invalid_code);	
			}
		}
		else
		{
			return refreshToken;
		}
	}

	public static void sendMailForCrossOrg(String refreshToken,String handShakeId,User invitedUser,long userZuid,String serviceName,OAuthClient client, ZIDType zidType,int soidType, long zid) throws IAMException
	{
		try
		{
			User user=com.adventnet.iam.internal.Util.USERAPI.getUser(userZuid);
			// When the user is not found nothing is sent and no error is raised.
			if(user!=null)
			{
				String userEmail = user.getContactEmail();
				String digestType = AccountsConstants.DigestType.CROSS_ORG_OAUTH_INVITATION.dbValue();
				SendMail.MailType mailType=SendMail.MailType.CROSS_ORG_INVITATION;
				// The default is the cross-org invitation; a USER zid type switches both the
				// digest type and the mail to cross-user.
				if(zidType == ZIDType.USER) {
					digestType = AccountsConstants.DigestType.CROSS_USER_OAUTH_INVITATION.dbValue();
					mailType =SendMail.MailType.CROSS_USER_INVITATION;
				}
				JSONObject argsdata = new JSONObject();
				argsdata.put("refreshToken", getTokenHash(refreshToken, false));
				argsdata.put("inviteduser", invitedUser.getZUID());
				argsdata.put("zidType", zidType.getZidTypeAsInt());
				argsdata.put("soidType",soidType);
				argsdata.put("orgId",zid);
				argsdata.put("client_zid", client.getClientZid());
				// Both the current service and the target service fall back to "AaaServer" when
				// they are not found.
				Service currentService=com.adventnet.iam.internal.Util.getCurrentService()!=null?com.adventnet.iam.internal.Util.getCurrentService():com.adventnet.iam.internal.Util.SERVICEAPI.getService("AaaServer");
				Service service=com.adventnet.iam.internal.Util.SERVICEAPI.getService(serviceName);
				service=service!=null?service:com.adventnet.iam.internal.Util.SERVICEAPI.getService("AaaServer");
				argsdata.put("integrationService", service.getServiceName());
				Digest digestBuilder = AccountsProto.Account.Digest.newBuilder()
						.setZidType(mailType.getValue())
						.setZid(user.getZuid())
						.setServiceUrl(currentService.getServiceName())
						.setDigestType(digestType)
						.setArgsData(argsdata.toString())
						.setEmailId(handShakeId)
						.setExpiryTime(System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000)
						.build();
				DigestURI digestUri = Accounts.getDigestURI("system").POST(digestBuilder);
				String digest = digestUri.getResourceInstance();
				// The digest id from the POST is decrypted before it is URL-encoded into the
				// invitation link.
				digest = CryptoUtil.decrypt("iamsecret", digest);
				String url = com.adventnet.iam.internal.Util.getIAMURL() +"/oauth/crossorg/invitation?DIGEST="+Util.encode(digest)+"&zidType="+ zidType.getZidTypeAsInt();
				JSONObject dataJSON=new JSONObject();
				dataJSON.put("INVITED_DISPLAY_NAME",invitedUser.getDisplayName());
				dataJSON.put("CONTACTED_USER_NAME", user.getDisplayName());
				dataJSON.put("INVITED_CONTACT_EMAIL",invitedUser.getContactEmail());
				dataJSON.put("TO_SER",Util.isValid(service.getDisplayName())?service.getDisplayName():service.getServiceName());
				dataJSON.put("FROM_SER", Util.isValid(currentService.getDisplayName())?currentService.getDisplayName():currentService.getServiceName());
				dataJSON.put("DIGEST_URL", url);
				dataJSON.put("IMG_PATH", Util.getServerHome()+File.separator+".."+File.separator+"images");
				dataJSON.put("ABUSE_EMAIL", AccountsConfiguration.getConfiguration("abuse.emailid", "abuse@mailer.example"));
				dataJSON.put("HELP_LINK",getClientPropertyValue(client,AccountsInternalConst.OAuthClientPropertiesConstants.CROSS_ORG_HELP_LINK.getOAuthClientProperty()));
				SendMail sendMail = SendMail.getNewInstance(mailType, userEmail, dataJSON);
				sendMail.setLanguage(user.getLanguage());
				sendMail.send();
			}
		}
		catch(Exception e)
		{
			// An IAMException passes through unchanged; every other failure is logged and reported
			// as Z101.
			if(e instanceof IAMException)
			{
				throw (IAMException)e;
			}
			LOGGER.log(Level.SEVERE, "Exception while generating digest ",e);
			throw new IAMException(IAMErrorCode.Z101);
		}
	}
	
	/**
	 * Runs only when the client has at least one access IP range. Ranges whose start IP is invalid
	 * are dropped, and a missing end IP is passed as -1.
	 */
	public static void validateAndSetClientAccessIptoToken(OAuthToken token,OAuthClient client,String requestIp) throws IAMException{
		if(client.getClientAccessIpList() != null && client.getClientAccessIpCount() > 0) {
			List<ClientAccessIp> clientAccessIP = client.getClientAccessIpList();
			List<OAuthClientAccessIp> ipList = new ArrayList<OAuthClientAccessIp>();
			for(OAuthResourceProto.OAuthAppGroup.OAuthClient.ClientAccessIp ip : clientAccessIP) {
				long fromIp = Util.isValid(ip.getFromIp()) ? IPUtil.IP_LONG(ip.getFromIp()) : -1L;
				if(fromIp == -1L) {
					continue;
				}
				long toIp = Util.isValid(ip.getToIp()) ? IPUtil.IP_LONG(ip.getToIp()) : -1L;
				OAuthClientAccessIp ipAllowed = new OAuthClientAccessIp(fromIp,toIp);
				ipList.add(ipAllowed);
			}
			// A null request IP skips the check, but the range list is still attached to the
			// token.
			if(requestIp != null && !OAuthTokenManager.isAllowedIpForClient(ipList, requestIp)) {
				LOGGER.log(Level.INFO, "Ip not allowed for CLient {0}",client.getClientId());
				throw new IAMException(IAMException.IAMErrorCode.Z101,"IP_NOT_ALLOWED");
			}
			token.setClientAccessIP(ipList);
		}
	}

	public static String getGrantToken(User user,String[] scopes,long expiryLPeriod,OAuthClient client,HttpServletRequest request,String description){
		return getGrantToken(user, scopes, expiryLPeriod, client, request, description, null, null, false);
	}

	/**
	 * Returns the new grant token, or null when scopes is null or on any failure. Every exception,
	 * including the NO_PERMISSION and SCOPE_MISMATCH raised here, is caught below and only logged.
	 * approvedOrgs holds comma-separated "service.zid" entries and applicationSelected maps a service
	 * name to its application zid; both become the grant's org info. With isOrgOAuth, the first
	 * approved org owns the grant instead and the client is added to its approved clients.
	 */
	public static String getGrantToken(User user,String[] scopes,long expiryLPeriod,OAuthClient client,HttpServletRequest request,String description,String approvedOrgs,JSONObject applicationSelected,boolean isOrgOAuth){
		try {
			AccountsProto.Account.Policy pol = Accounts.getPolicyURI(user.getZaid(), "API_ACCESS_ALLOWED").GET();
			if(pol != null && "true".equalsIgnoreCase(pol.getPolicyValue())) {
				throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION);
			}
			List<ScopeDetails> scopeDetails = null;
			if(scopes == null)
			  return null;
			try {
			scopeDetails = OAuthScope.getasScopeDetails(OAuthScope.getScopesDetail(scopes,false));
			} catch (OAuthException e) {
				throw new ICRESTException(ICRESTErrorCode.SCOPE_MISMATCH);
			}
			addApprovedScopeToUser(user, String.valueOf(client.getClientZid()), scopeDetails, request.getRemoteAddr(), request.getHeader("User-Agent"));
			List<OAuthRedirectURL> redirectUrls = client.getOAuthRedirectURLList();
			// Only the first registered redirect URL is stored. A client with none gets an empty
			// string.
			String redirecturl = "";
			if(redirectUrls != null && !redirectUrls.isEmpty()) {
				redirecturl = client.getOAuthRedirectURL(0).getRedirectUrl();	
			}
			description=description!=null?description: "";
			
            OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.Builder oauthBuild = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.newBuilder()
                    .setUserZid(user.getZuid()).setRedirectUrl(redirecturl).setGrantType(OAuthAccessGrantType.authorization_code.name())
                    .setAccessType(OAuthAccessType.OFFLINE.getValue()).setExpiryTime(System.currentTimeMillis()+expiryLPeriod);
            if(Util.isValid(description)) {
            	OAuthGrantTokenInfo tokenInfo=new OAuthGrantTokenInfo();
				tokenInfo.setValue(OAuthGrantTokenKeys.DESCRIPTION,description);
				oauthBuild.setGrantTokenInfo(tokenInfo.toString());
            }
			String[] approvedOrgList = Util.isValid(approvedOrgs) ? approvedOrgs.split(",") : new String[0];
			for(String approvedOrg : approvedOrgList) {
				String[] serviceToOrgZid = approvedOrg.trim().split("\\.");
				Service service = serviceToOrgZid.length == 2 ? com.adventnet.iam.internal.Util.SERVICEAPI.getService(serviceToOrgZid[0]) : null;
				if(service == null) {
					continue;
				}
				// The service's parent org type tells an app account org from a service org.
				boolean isAppAccount = service.getParentAppAccountOrgType() != -1;
				int orgType = isAppAccount ? service.getParentAppAccountOrgType() : service.getParentServiceOrgType();
				int zidType = (isAppAccount ? ZIDType.APPACCOUNT : ZIDType.SERVICEORG).getZidTypeAsInt();
				if(isOrgOAuth) {
					oauthBuild.setUserZid(serviceToOrgZid[1]).setZidType(zidType).setOrgType(orgType);
					if(isAppAccount) {
						OAuthDBUtil.addAccountOrgApprovedClients(user.getZaid(), serviceToOrgZid[1], orgType, client.getClientZid(), request.getRemoteAddr(), request.getHeader("User-Agent"), scopeDetails);
					} else {
						OAuthDBUtil.addServiceOrgApprovedClients(ServiceOrgUtil.getconvertedOrgType(orgType), orgType, serviceToOrgZid[1], client.getClientZid(), request.getRemoteAddr(), request.getHeader("User-Agent"), scopeDetails);
					}
					break;
				}
				oauthBuild.addOAuthGrantTokenOrgInfo(OAuthGrantTokenOrgInfo.newBuilder().setServiceName(service.getServiceName()).setZid(serviceToOrgZid[1]).setZidtype(zidType));
			}
			if(applicationSelected != null) {
				for(String serviceName : applicationSelected.keySet()) {
					oauthBuild.addOAuthGrantTokenOrgInfo(OAuthGrantTokenOrgInfo.newBuilder().setServiceName(serviceName).setZid(applicationSelected.getString(serviceName)).setZidtype(ZIDType.APPLICATION_BASED.getZidTypeAsInt()));
				}
			}
			for(ScopeDetails scope:scopeDetails){
				OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes.Builder tokenScope = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes.newBuilder()
						.setScopeId(scope.getScopeID()); 
				// A scope with the NONE bit set is stored with no allowed operations. ALL wins
				// over WRITE, and WRITE expands to every write operation rather than the requested
				// bits.
				if(!scope.getOperationsAsBitSet().get(OAuthScopeOperation.NONE.getValue())) {
					if(scope.getOperationsAsBitSet().get(OAuthScopeOperation.ALL.getValue())) {
						tokenScope.setAllowedOperations(OAuthScope.getAllOperationsAsInt());
					}else if(scope.getOperationsAsBitSet().get(OAuthScopeOperation.WRITE.getValue())){
						tokenScope.setAllowedOperations(OAuthScope.getAllWriteOperationsAsInt());
					}else {																							
						tokenScope.setAllowedOperations(scope.getOperationsAsInt());						
					}
				}
				oauthBuild.addOAuthGrantTokenScopes(tokenScope);
			}
			
			String spaceID = client.getParent().getOauthAppGroupId();
			OAuthResource.OAuthGrantTokenURI accessURI = OAuthResource.getOAuthGrantTokenURI(spaceID, client.getClientId());
			OAuthResource.OAuthGrantTokenURI resp = accessURI.POST(oauthBuild.build());
			auditOAuth(client,user.getZuid(),user.getZaid(),request.getRemoteAddr(),resp.getResourceInstance(),null,request.getHeader("User-Agent"),OAuthAuditOpeation.SELF_GRANT_TOKEN,System.currentTimeMillis(),null);
			return (String) accessURI.getAttribute("Token");	
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE,"Exception while generation granttoken in ICREST format ",e);
		}

		return null;
	}
	
	public static String generateRefreshTokenForMigration(String clientId,String emailId,String ipAddress,String userAgent) throws ResourceException, OAuthException {
		User user = com.adventnet.iam.internal.Util.USERAPI.getUser(emailId);
		if(user != null) {
			OAuthClient client = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(getOAuthGroupForClientID(clientId), clientId,false);
			// Migration refresh tokens are issued only to INTERNAL_EXTERNAL_PURPOSE_CLIENT
			// clients. An unknown user fails first with invalid_user.
			if(client != null && client.getClientType() == OAuthClientType.INTERNAL_EXTERNAL_PURPOSE_CLIENT.getType()) {
				return generateUserInternalRefreshToken(user, client, -1L, OAuthToken.ZIDType.USER,-1, null, null, ipAddress, userAgent,1,OAuthAuditOpeation.CROSS_DC_USER_MIGRATION_REFRESH_TOKEN);
			}else{
				throw new OAuthException(OAuthErrorCode.invalid_client);
			}
		}else {
			throw new OAuthException(OAuthErrorCode.invalid_user);
		}
	}

	public static OAuthResponse generateTokensforClientCredentials(OAuthParams oauthParams) throws OAuthException, ResourceException {
		List<ScopeDetails> scopedetails;

		// Any failure while resolving scopes is reported as invalid_scope, as is an empty scope
		// list.
		try {
			List<OAuthScopeDetails> oAuthscopedtails = oauthParams.getScopesDetail();
			scopedetails = OAuthScope.getasScopeDetails(oAuthscopedtails);
		} catch (Exception e) {
			throw new OAuthException(OAuthErrorCode.invalid_scope);
		}
		if(scopedetails != null && !scopedetails.isEmpty()) {
			String zuid = oauthParams.getOAuthClientObject().getZid();
			OAuthResponse oauthresp = generateAccessToken(scopedetails, zuid, oauthParams,oauthParams.getOrgInfoDetail(Long.parseLong(zuid)));
			// Approved scopes are recorded only after the access token is created, so a failed
			// token generation leaves the user's approvals unchanged.
			addApprovedScopeToUser(com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(zuid), String.valueOf(oauthParams.getOAuthClientObject().getClientZid()), scopedetails, oauthParams.getRemoteAddr(), oauthParams.getUserAgent(240));
			return oauthresp;
		}
		throw new OAuthException(OAuthException.OAuthErrorCode.invalid_scope);
	}
	
	/**
	 * Returns the first URL of the given type, or null.
	 */
	public static String getClientRedirectUrl(OAuthClient client,OAuthRedirectType type) {
		if(client != null) {
			List<OAuthRedirectURL> redirectUrlList = client.getOAuthRedirectURLList();
			if(redirectUrlList != null && redirectUrlList.size() > 0){
				for(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL url : redirectUrlList) {
					if(url.getRedirectUrlType() == type.getValue()) {
							return url.getRedirectUrl();
						}
					}
				}
			}
		return null;	
	}
	/**
	 * Returns null when the client is null or has no redirect URLs, and an empty list when none
	 * match the type. Single-valued types return after the first match.
	 */
	public static List<String> getAllClientRedirectUrl(OAuthClient client,OAuthRedirectType type) {
		if(client != null) {
			List<OAuthRedirectURL> redirectUrlList = client.getOAuthRedirectURLList();
			if(redirectUrlList != null && redirectUrlList.size() > 0){
				List<String> urls = new ArrayList<String>();
				for(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL url : redirectUrlList) {
					if(url.getRedirectUrlType() == type.getValue()) {
						if(type.multipleValuesPossible()) {
							urls.add(url.getRedirectUrl());
						}else {
							urls.add(url.getRedirectUrl());
							return urls;
						}
					}
				}
				return urls;
			}
		}
		return null;	
	}
	
	public static void sendMailForThresholdReach(String key,long count,String duration) {
		String info = "Hi<br><br>"+key+" has reached throttle limit for duration of "+duration+".<br> A total number of "+count+"<b> request created were unused by client.";
		Util.sendAlarm("Threshold reached for key "+key,info);
	}
	
	public static OAuthResponse generateAccessToken(List<ScopeDetails> scopes,String zuid, OAuthParams params,Map<String,RequestOAuthOrgInfo> multipleOrgDetails) throws OAuthException, ResourceException, IAMException {
		OAuthAccessToken.Builder accBuilder = OAuthAccessToken.newBuilder().setUserZid(zuid).setZidType(ZIDType.USER.getZidTypeAsInt());
		
		for(ScopeDetails scope:scopes){
			// One scope the user cannot access rejects the whole request with restricted_scope, so
			// a token is never issued with only part of the scopes.
			if(OAuthScope.isRequestedScopeAccessableToUser(zuid, scope.getScopeID(), scope.getOperationsAsInt(),scope.getScopeExposedType(),OAuthRequestType.EXTERNAL)) {
				OAuthAccessTokenScopes.Builder tokenScope = OAuthAccessTokenScopes.newBuilder()
						.setScopeId(scope.getScopeID()); 
				// Same operation mapping as the grant token: NONE leaves operations unset, ALL
				// takes precedence over WRITE, and otherwise the requested bits are kept.
				if(!scope.getOperationsAsBitSet().get(OAuthScopeOperation.NONE.getValue())) {
					if(scope.getOperationsAsBitSet().get(OAuthScopeOperation.ALL.getValue())) {
						tokenScope.setAllowedOperations(OAuthScope.getAllOperationsAsInt());
					}else if(scope.getOperationsAsBitSet().get(OAuthScopeOperation.WRITE.getValue())){
						tokenScope.setAllowedOperations(OAuthScope.getAllWriteOperationsAsInt());
					}else {																							
						tokenScope.setAllowedOperations(scope.getOperationsAsInt());						
					}
				}
				accBuilder.addOAuthAccessTokenScopes(tokenScope);
			}else {
				throw new OAuthException(OAuthErrorCode.restricted_scope);
			}
		}
		
		if(multipleOrgDetails != null && !multipleOrgDetails.isEmpty()) {
			for(String serviceName : multipleOrgDetails.keySet()) {
				RequestOAuthOrgInfo requestOAuthOrgInfo = multipleOrgDetails.get(serviceName);
				List<OAuthTokenOrgInfo> orgInfo = requestOAuthOrgInfo.getOrgInfo();
				// Each service may carry at most one org. More than one is reported as
				// missing_org_info, and a service with no org configured as no_org.
				if(orgInfo.size() > 1) {
					throw new OAuthException(OAuthException.OAuthErrorCode.missing_org_info);
				}
				for(OAuthTokenOrgInfo info : orgInfo) {
					if(info.isNoOrgConfigured()) {
						throw new OAuthException(OAuthException.OAuthErrorCode.no_org);
					}
					OAuthAccessTokenOrgInfo.Builder RTObuilder = OAuthAccessTokenOrgInfo.newBuilder()
							.setZidtype(info.getZidType())
							.setZid(info.getZid())
							.setServiceName(info.getServiceName());
					accBuilder.addOAuthAccessTokenOrgInfo(RTObuilder);
				}
			}
		}

		OAuthResource.OAuthAccessTokenURI accessURI = OAuthResource.getOAuthAccessTokenURI(params.getOAuthClientObject().getParent().getOauthAppGroupId(), params.getClientId());
		OAuthResource.OAuthAccessTokenURI resp = accessURI.POST(accBuilder.build());
		String zaid=CSUtil.getZAIDFromZuid(zuid);
		auditOAuth(params.getOAuthClientObject(),zuid,zaid,params.getRemoteAddr(),resp.getResourceInstance(),null,params.getUserAgent(240),OAuthAuditOpeation.GENERATE_ACCESS_TOKEN,System.currentTimeMillis(),null,params.isClientPortal());
		String accessToken = (String) accessURI.getAttribute("Token");
		OAuthResponse response = new OAuthResponse();
		response.setAccessToken(accessToken);
		response.setScopeList(params.getScopeAsString());
		response.setTokenType(OAuthTokenType.Bearer);
		// The value is 3600000, one hour in milliseconds.
		response.setExpires(Long.valueOf(3600000L).intValue());
		return response;
	}

	public static String getJWTForHandshakeId(String key,String handshakeId,User user) throws NoSuchAlgorithmException, InvalidKeyException {
		JSONObject headerjob = new JSONObject();
		headerjob.put("alg", "HS256");
		headerjob.put("typ", "JWT");
		String ench = CodecUtil.BASE64_ENCODE(headerjob.toString().getBytes(), false);
		JSONObject body = new JSONObject();
		body.put("email",user.getContactEmail());
		body.put("email_verified",user.isConfirmed());
		body.put("iat",System.currentTimeMillis());
		// The token expires 120000 ms, two minutes, after issue. Both iat and exp are in
		// milliseconds.
		body.put("exp",System.currentTimeMillis()+ 2 * 60 * 1000);
		body.put("handshakeId",handshakeId);
		String encb = CodecUtil.BASE64_ENCODE(body.toString().getBytes(), false);
		String signPayLoad = ench+"."+encb;
		SecretKey macKey = new SecretKeySpec(key.getBytes(), "HmacSHA256");
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(macKey);
		byte[] digest = mac.doFinal(signPayLoad.getBytes());
		// The signature covers header.body and is URL-safe Base64 without padding, matching the
		// JWS compact form.
		String sig = Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
		return ench+"."+encb+"."+sig;
	}
	
	/**
	 * The id must have exactly three dot-separated parts. Any other shape, an empty id, or an
	 * unverified id that fails the temp-token check ends in Z103.
	 */
	public static String getReducedhandshakeID(String handshakeId,boolean isverified) throws IAMException {
		if(Util.isValid(handshakeId)) {
			String[] hidsplit = handshakeId.split("\\.");
			if(hidsplit.length == 3) {
				// An unverified id is accepted only if it is a live actrefToken and its middle
				// part equals the current user's ZUID, compared case-insensitively. Another user's
				// id gives U107.
				if(!isverified && CSPersistenceAPIImpl.validateTempToken(handshakeId, AccountsConstants.TokenType.actrefToken.name()) != null) {
					if(IAMUtil.getCurrentUser().getZuid().equalsIgnoreCase(hidsplit[1])) {
						isverified=true;
					}else {
						throw new IAMException(IAMErrorCode.U107);
					}
				}
				if(isverified){
					try {
					// Only the third part is replaced by its SHA-1 hex. The first two parts are
					// kept as they are, so the user part can still be read.
					handshakeId = hidsplit[0]+"."+hidsplit[1]+"."+CodecUtil.sha1Hex(new String[]{hidsplit[2]});
					return handshakeId;
					}catch(Exception e) {
						if(e instanceof IAMException) {
							throw (IAMException)e;
						}
						LOGGER.log(Level.WARNING,"Exception while hashing handshakeid",e);
						throw new IAMException(IAMErrorCode.Z101);
					}
				}
			}
		}
		throw new IAMException(IAMErrorCode.Z103);
	}
	
	public static void isValidIPforOAuthAudit(String ipAddress) throws IAMException{
		// Enforced only when block.oauth.invalid.ips is configured as true. It defaults to false,
		// and then any address passes.
		if(Boolean.parseBoolean(AccountsConfiguration.getConfiguration("block.oauth.invalid.ips","false")) && !IAMUtil.isIP(ipAddress)) {
			throw new IAMException(IAMErrorCode.IP101);
		}
	}
	
	public static boolean isUserConsentRequired(OAuthClient client,Map<String,RequestOAuthOrgInfo> orgInfo) throws ResourceException, OAuthException {
		// Consent is skipped only for a client in the custom org space whose no-prompt property is
		// "true". In that case orgInfo must be non-null and every service must resolve to exactly
		// one configured org.
		if(client != null && client.getClientId().startsWith(OAuthAppGroup.CUSTOM_ORG_SPACE.getOAuthAppGroupID()) && Boolean.parseBoolean(getClientPropertyValue(client, OAuthClientPropertiesConstants.NO_PROMPT_FOR_CLIENT.getOAuthClientProperty()))) {
			for(String serv : orgInfo.keySet()) {
				RequestOAuthOrgInfo orgDetails = orgInfo.get(serv);
				List<OAuthTokenOrgInfo> info = orgDetails.getOrgInfo();
				if(info.size() != 1) {
					throw new OAuthException(OAuthErrorCode.invalid_request);
				}
				if(info.get(0).isNoOrgConfigured()) {
					throw new OAuthException(OAuthException.OAuthErrorCode.no_org);
				}
			}
			return false;
		}
		return true;
	}

	public static void validateClient(final boolean userPresent, final OAuthResourceProto.OAuthAppGroup.OAuthClient oauthclient, final boolean isClientPortal, final OIDCAppVO voApp) throws OAuthException, ResourceException, IAMException
	{
		if(oauthclient == null)
		{
			throw new OAuthException(OAuthException.OAuthErrorCode.invalid_client);
		}
		// Only status 1 counts as active.
		if(oauthclient.getStatus() != 1)
		{
			throw new OAuthException(OAuthException.OAuthErrorCode.inactive_client);
		}
		if(userPresent)
		{
			User currentuser = IAMUtil.getCurrentUser();
			if(!isClientAccesable(oauthclient, currentuser))
			{
				throw new OAuthException(OAuthException.OAuthErrorCode.restricted_client);
			}
		}
		// Clients whose zid is "system" skip every owner check below.
		if(!"system".equalsIgnoreCase(oauthclient.getZid()))
		{
			// Owner checks run only for user-owned clients (zid type 1) outside the client portal,
			// and only on the client's primary DC or when no primary DC is set. This keeps a DC
			// without the owner's record from disabling the client.
			if((!isClientPortal) && (oauthclient.getZidType() == 1) && (!oauthclient.hasPrimaryDc() || oauthclient.getPrimaryDc().equalsIgnoreCase(DCLUtil.getLocation())))
			{
				User createdUser = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(oauthclient.getZid());
				if(createdUser == null || !createdUser.isActive())
				{
					// An inactive owner, or a missing owner who is not a client-portal account,
					// disables the client. A missing owner who is a client-portal account is only
					// logged, and validation goes on.
					if(createdUser != null || !ClientPortalUtil.isClientAccount(oauthclient.getZid()))
					{
						try
						{
							// The update carries only status 2. After this, the status check above
							// rejects the client on every later call.
							OAuthResourceProto.OAuthAppGroup.OAuthClient updatedClient = OAuthResourceProto.OAuthAppGroup.OAuthClient.newBuilder().setStatus(2).build();
														
							OAuthResource.getOAuthClientURI(getOAuthGroupForClientID(oauthclient.getClientId()),oauthclient.getClientId()).PUT(updatedClient);
						}
						catch(ResourceException e)
						{
							LOGGER.log(Level.SEVERE, "Error while making oauth client inactive ", e);
						}
						// The call is rejected even when the PUT fails, because that failure is
						// only logged.
						throw new OAuthException(OAuthException.OAuthErrorCode.inactive_client);
					}
					else
					{
						LOGGER.log(Level.SEVERE, "Client portal request to normal server {0}", new Object[]
						{oauthclient.getZid()});
					}
				}
			}
			if(oauthclient.getZidType() != 1)
			{
				// The org type read from the client's app group selects which app-account table
				// the owner is looked up in.
				int type = getAppAccountOrgType(oauthclient.getParent().getOauthAppGroupId());
				if(oauthclient.getZidType() == 2)
				{
					AppAccount createdUser = com.adventnet.iam.internal.Util.appAccountVOAPI.getAppAccount(type, IAMUtil.getLong(oauthclient.getZid()));
					// An app-account owner must exist and have account status 1.
					if(createdUser == null || createdUser.getAccountStatus() != 1)
					{
						throw new OAuthException(OAuthException.OAuthErrorCode.access_denied);
					}
				}
				else if(oauthclient.getZidType() == 3)
				{
					// For zid type 3, the caller must pass the enabled OIDC app. A null voApp is
					// rejected.
					if(voApp == null || !voApp.isEnabled())
					{
						LOGGER.log(Level.SEVERE, "Saml App is disabled : appId : {0}", oauthclient.getZid());
						throw new OAuthException(OAuthException.OAuthErrorCode.access_denied);
					}						
				}				
			}
		}
	}
	
	public static String[] fetchScopesForScopesInit(String serviceName,String[] scopes) 
	{
		if(Util.isValid(serviceName))
		{
			Service ser = com.adventnet.iam.internal.Util.SERVICEAPI.getService(serviceName);
			if(ser!=null)
			{
				try
				{
					// Scopes are joined with commas and appended to the form body as they are. The
					// reply is expected back as a comma-separated list.
					String s = String.join(",", scopes);
					StringBuilder sb = new StringBuilder(ser.getWebUrl());
					sb.append("/internal/oauthcalls");					
					StringBuilder params = new StringBuilder("action=scopes_fetch&scopes=").append(s);					
					Map<String, String> headers = new HashMap<String, String>();
					headers.put(RequestConstants.HEADER_NAME.SYSTEM_AUTHORIZATION.getValue(), "SystemAuth " + SecurityUtil.sign());					
					String response = CSUtil.connectAndPost(sb.toString(), params.toString(), headers);					
					return response.split(",");					
				}
				catch(Exception e)
				{
					LOGGER.log(Level.SEVERE,"Exception while getting scopes from service ",e);
					return scopes;
				}
			}
		}
		return scopes;
	}
	
	public static String generateInternalToken(User user, OAuthParams params, String refreshToken, String tokenName) throws ResourceException, OAuthException, IAMException
	{
		JWTCreator.Builder builder = JWT.getJWTBuilder();
		builder.setAlgorithm(JWTConstants.JWTAlgs.RS256);
		builder.setSubject(user.getZuid());
		builder.setLeeway(900L);
		builder.setAudience(params.getClientId());
		builder.setAuthorizedParty(params.getClientId());
		builder.setEmail(user.getContactEmail());
		
		try
		{
			// rt_hash ties the token to one refresh token. If hashing fails, the token is still
			// issued without the claim, and verifyInternalToken will not accept it.
			builder.setClaims("rt_hash", CodecUtil.md5(new String[]
			{ refreshToken }));
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while md5 hashing refresh token", e);
		}
		// A random key is chosen for each token. The kid records which key signed it, so a
		// verifier can find the matching public key.
		JWPrivateKey privateKey = com.adventnet.iam.internal.Util.oAuthInternalAPI.getRandomPrivateKey(null);
		builder.setKID(privateKey.getKeyId());
		Algorithm alg = new RSAlgorithm(privateKey.getPrivateKey());
		return builder.build().sign(alg);
	}
	/**
	 * Every failure returns false and never throws. A zuid or client mismatch is raised as
	 * IAMException only so it gets logged, and is then caught.
	 */
	public static boolean verifyInternalToken(User user, OAuthParams params, String refreshToken, String token, String tokenName)
	{

		if(Util.isValid(token))
		{
			try
			{
				DecodedJWT decodedJWT = JWT.getDecodedJWT(token);
				// The signature is checked before any claim is trusted.
				if(!JWT.verify(new DefaultJWTVerifier(), decodedJWT,null))
				{
					return false;
				}

				if(!decodedJWT.getPayload().getSubject().equals(user.getZuid()))
				{
					LOGGER.log(Level.SEVERE, "Zuid mismatch between JWT zuid{0} and refresh token zuid {1}", new Object[]
					{ decodedJWT.getPayload().getSubject(), user.getZuid() });
					throw new IAMException(IAMException.IAMErrorCode.U101);
				}

				if(!decodedJWT.getPayload().getAuthorizedParty().equals(params.getClientId()))
				{

					LOGGER.log(Level.SEVERE, "Client id mismatch between JWT client id {0} and client id received {1}", new Object[]
					{ decodedJWT.getPayload().getAuthorizedParty(), params.getClientId() });
					throw new IAMException(IAMException.IAMErrorCode.U101);
				}

				String rtHash = (String) decodedJWT.getPayload().getClaim("rt_hash", new String());
				String rtHashOfRefreshToken = CodecUtil.md5(new String[]{refreshToken});
				if(!rtHash.equals(rtHashOfRefreshToken))
				{
					return false;
				}
				return true;
			}
			catch(IAMException e)
			{
				LOGGER.log(Level.INFO, "IAM Exception ",e);
				return false;
			}
			catch(Exception e)
			{
				LOGGER.log(Level.INFO, "Exception ",e);
				return false;
			}
		}
		return false;
	}
	
	/**
	 * The resource space of the clients of an org's group ("orgType-zid"): the space of the
	 * service orgs of that type, else the account of the app account zid (or zid itself).
	 */
	public static String getResourceSpaceForOrgClients(String groupID)
	{
		String[] parts = groupID.split("-", 2);
		String space = ServiceOrgUtil.getResourceSpace(Integer.parseInt(parts[0]));
		if (space != null)
		{
			return space;
		}
		String zaid;
		try
		{
			zaid = RestProtoUtil.getZAIDFromZAAID(parts[1]);
		}
		catch(IAMException e)
		{
			// getResourceSpace has no checked exception: a failed lookup ends the request as there.
			throw new RuntimeException(e);
		}
		return Util.isValid(zaid) ? zaid : parts[1];
	}

	public static String getAccountIdForGroupId(String groupID, AccountsConstants.AccountType...accountTypes) throws ResourceException
	{

		String zaid = RestProtoUtil.getZAIDFromZAAID(groupID);// no i18n
		if (!Util.isValid(zaid))
		{
			// When groupID does not resolve to a zaid, it is used as the zaid itself.
			zaid = groupID;
		}
		AccountsProto.Account acc = Accounts.getAccountURI(zaid).GET();
		AccountsConstants.AccountType accType = null;
		if (acc != null)
		{
			accType = AccountsConstants.AccountType.getAccountType(acc.getAccountType());
		}		
		if (accType == null)
		{
			return null;
		}
		else
		{
			// The zaid is returned only when its account type is one of accountTypes. With no
			// types given, the result is always null.
			for (AccountsConstants.AccountType acType : accountTypes)
			{				
				if (accType == acType)
				{
					return zaid;
				}
			}
		}

		return null;

	}
	public static OAuthClientVO toVO(OAuthResourceProto.OAuthAppGroup.OAuthClient client)
	{
		List<OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL> clientRedirectUrls = client.getOAuthRedirectURLList();
		StringBuilder redirectUrlString = null;
		if(clientRedirectUrls != null)
		{
			for (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL url : clientRedirectUrls)
			{
				// Only SERVER redirect URLs go into the VO, joined with commas. With none, the VO
				// gets null.
				if( url.getRedirectUrlType() !=  AccountsInternalConst.OAuthConstants.OAuthRedirectType.SERVER.getValue())
				{
					continue;
				}
				if(redirectUrlString == null)
				{
					redirectUrlString = new StringBuilder();
				}
				else
				{
					redirectUrlString.append(",");
				}
				redirectUrlString.append(url.getRedirectUrl());
			}
		}
		AccountsInternalConst.OAuthConstants.OAuthClientType cType = AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(client.getClientType());
		OIDCConstants.OIDCClientType oidcType = OIDCConstants.OIDCClientType.getOIDCClientType(cType, false);

		OAuthClientVO clientVo = new OAuthClientVO(client.getClientName(), client.getClientId(), String.valueOf(client.getClientZid()), client.getClientSecret(), oidcType.name(), (redirectUrlString != null) ? redirectUrlString.toString() : null);

		List<OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains> jsDomains = client.getOAuthJavaScriptDomainsList();
		StringBuilder jsDomsString = null;
		if(jsDomains != null)
		{

			for (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains url : jsDomains)
			{
				
				if(jsDomsString == null)
				{
					jsDomsString = new StringBuilder();
				}
				else
				{
					jsDomsString.append(",");
				}
				jsDomsString.append(url.getDomain());
			}
		}
		// The JS domain string is set only when at least one domain exists.
		if(jsDomsString != null)
		{
			clientVo.setJSDomainString(jsDomsString.toString());
		}
		return clientVo;
	}
	public static boolean checkOIDCEnabled(String orgId)
	{
		// Any lookup failure is treated as OIDC disabled.
		try
		{
			String zaid = RestProtoUtil.getZAIDFromZAAID(orgId);
			if(zaid == null)
			{
				return false;
			}
			AccountsProto.Account.AppAccount.AppAccountPolicy accPolicy = Accounts.getAppAccountPolicyURI(zaid, orgId, "oidc_enabled").GET();

			if(accPolicy != null && Boolean.parseBoolean(accPolicy.getPolicyValue()))
			{
				return true;
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while getting app Account ");
		}
		return false;

	}
	
	/**
	 * The service name that an app name stands for: the service of that alias, else the name as
	 * given.
	 */
	public static String resolveAppName(String appName)
	{
		try
		{
			String serviceName = CSPersistenceAPIImpl.getServiceNameForAliasName(appName);
			return serviceName != null ? serviceName : appName;
		}
		catch(IAMException e)
		{
			LOGGER.log(Level.WARNING, "Exception while resolving app name {0}", appName);
			return appName;
		}
	}

	/**
	 * A client of an org's own app group (group id "[prefix]-[zid]") needs its org: an enabled
	 * service org or app account, by the group's org type.
	 */
	public static void checkOrgClientSanity(OAuthClient client) throws ResourceException, IAMException
	{
		String groupId = client.getParent().getOauthAppGroupId();
		String[] spaceSplit = groupId.split("-");
		if(spaceSplit.length < 2)
		{
			return;
		}
		int orgType = getAppAccountOrgType(groupId);
		OrgType oType = OrgType.valueOf(orgType, false, true, true);
		if(oType == null)
		{
			throw new IAMException(IAMErrorCode.AA115);
		}
		if(oType.isServiceOrg())
		{
			com.adventnet.iam.ServiceOrg sOrg = com.adventnet.iam.internal.Util.serviceOrgAPI.getServiceOrg(orgType, IAMUtil.getLong(spaceSplit[1]));
			if(sOrg == null || !sOrg.isEnabled())
			{
				throw new IAMException(IAMErrorCode.SORG108);
			}
		}
		else if(oType.isAppAccountType())
		{
			AppAccount appAcc = com.adventnet.iam.internal.Util.appAccountVOAPI.getAppAccount(orgType, IAMUtil.getLong(spaceSplit[1]));
			if(appAcc == null || !appAcc.isEnabled())
			{
				throw new IAMException(IAMErrorCode.AA103);
			}
		}
	}

	/**
	 * On a client-portal server, the org of a client of an org's app group (group id
	 * "[prefix]-[zid]") must stand: the portal itself, or an enabled app account of the org type.
	 */
	public static void checkClientPortalSanity(int orgType, String clientZid) throws IAMException
	{
		String[] spaceSplit = getAppGroupIDFromClientZID(clientZid).split("-");
		if(spaceSplit.length > 1 && ClientPortalUtil.isClientAccount(spaceSplit[1]))
		{
			return;
		}
		AppAccount appAcc = spaceSplit.length > 1 ? com.adventnet.iam.internal.Util.appAccountVOAPI.getAppAccount(orgType, IAMUtil.getLong(spaceSplit[1])) : null;
		if(appAcc == null || !appAcc.isEnabled())
		{
			throw new IAMException(IAMErrorCode.AA103);
		}
	}

	/**
	 * The full names of a scope, one for each operation allowed ("app.scope.OPERATION"), joined by
	 * the separator; an internal scope or one with no operation goes by its name. Null without a
	 * scope.
	 */
	public static String getFullScopeNameFromScopeObject(OAuthScope scope, int allowedOperations, String separator)
	{
		if(scope == null)
		{
			return null;
		}
		if(scope.getScopeType() == OAuthScope.INTERNAL_SCOPE)
		{
			return scope.getScopeName();
		}
		String scopeName = scope.getAppName() + "." + scope.getScopeName();
		BitSet operations = AccountsUtil.toBitSet(allowedOperations);
		StringJoiner names = new StringJoiner(separator);
		for(OAuthScopeOperation op : OAuthScopeOperation.values())
		{
			if(op != OAuthScopeOperation.NONE && op != OAuthScopeOperation.CUSTOM && operations.get(op.getValue()))
			{
				names.add(scopeName + "." + op.name());
			}
		}
		return names.length() > 0 ? names.toString() : scopeName;
	}

	/**
	 * Whether the user holds an allowed-clients record for the client zid.
	 */
	public static boolean isUserAccessibleClientId(String clientZid, User user) throws ResourceException
	{
		return isUserAccesableClientId(clientZid, user);
	}

	/**
	 * Whether a token of this client must be restricted for the user, by the auth domain policy
	 * of the user's org: the third-party policy for external clients, the trusted one otherwise.
	 * A client that the third-party policy blocks throws OAAC103.
	 */
	public static Boolean isRestrictionRequired(OAuthClient client, User user) throws IAMException
	{
		if(isExternalClinetType(client.getClientType())) {
			return new ThirdPartyOAuthAppAccessPolicy(user.getZoid(), user.getZuid(), client.getClientZid()).validatePolicy();
		}
		return new TrustedOAuthAppAccessPolicy(user.getZoid(), user.getZuid(), client.getClientZid()).validatePolicy();
	}

	/**
	 * The LDAP client behind an LDAP OAuth client, whose client zid has the form
	 * "orgType-zaaid.ldapClientId" and whose app group is "orgType-zaaid". Null for another zid.
	 */
	public static LDAPClient getLDAPClientFromOAuthClientZid(String appGroupId, String clientZid) throws ResourceException
	{
		String ldapClientId = DirectoryUtil.getLDAPClientIDFromOAuthClient(clientZid);
		if(ldapClientId == null) {
			return null;
		}
		return com.adventnet.iam.internal.Util.directoryAPI.getLDAPClient(getAppAccountOrgType(appGroupId), appGroupId.substring(appGroupId.indexOf('-') + 1), ldapClientId);
	}

	/**
	 * Whether the LDAP client behind the OAuth client is one of those allowed to the user in its
	 * app account.
	 */
	public static boolean isLDAPClientAccessableToUser(String appGroupId, String clientZid, User user) throws ResourceException
	{
		String ldapClientId = DirectoryUtil.getLDAPClientIDFromOAuthClient(clientZid);
		if(ldapClientId == null) {
			return false;
		}
		List<LDAPClient> allowedClients = com.adventnet.iam.internal.Util.directoryAPI.getAllowedLDAPClientsForUser(getAppAccountOrgType(appGroupId), appGroupId.substring(appGroupId.indexOf('-') + 1), user.getZuid(), false);
		if(allowedClients == null) {
			return false;
		}
		for(LDAPClient ldapClient : allowedClients) {
			if(ldapClientId.equals(ldapClient.getClientID())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The child client of an installable parent client for one client portal. It lives in the
	 * portal's app group and is bound to the portal with zid type 5; an existing child, found by
	 * the parent's client domain, is reused. The group is created with the org type when absent.
	 */
	public static OAuthClient createChildClientForCP(OAuthClient parentClient, int orgType, String portalId, String remoteIp, String userAgent, OAuthAuditOpeation operation) throws ResourceException
	{
		OAuthClient client = OAuthResource.getOAuthClientURI(portalId).getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHCLIENT.CLIENT_DOMAIN, parentClient.getClientDomain())).build().GET();
		if(client != null) {
			return client;
		}
		if(RestProtoUtil.GET(OAuthResource.getOAuthAppGroupURI(portalId)) == null) {
			RestProtoUtil.POSTonPUT(OAuthResource.getOAuthAppGroupURI(portalId), OAuthResourceProto.OAuthAppGroup.newBuilder().setOauthAppGroupId(portalId).setOauthAppGroupName(portalId).setDescription(portalId).setOrgType(orgType).build());
		}
		OAuthClient childClient = OAuthClient.newBuilder().mergeFrom(parentClient).setZid(portalId).setZidType(5).clearClientZid().build();
		client = (OAuthClient) OAuthResource.getOAuthClientURI(portalId).POST(childClient).GET();
		auditOAuth(client, portalId, String.valueOf(orgType), remoteIp, null, null, userAgent, operation, System.currentTimeMillis(), null, true);
		return client;
	}

	/**
	 * The session id that the refresh token's JWTs carry (OAuthJWTCreator.setRefreshTokenSessionID).
	 */
	public static String getRefreshTokenSessionId(String refreshToken)
	{
		return CodecUtil.sha512UsingBase64(refreshToken).substring(0, 40);
	}

	public static int getAppAccountOrgType(String groupID) throws ResourceException
	{
		// A group known as an OAuthAppGroup is an Accounts org. Only unknown groups are read from
		// the resource for their org type, and ACCOUNTS is the fallback.
		OAuthAppGroup appGroup = OAuthAppGroup.getOAuthAppGroup(groupID);
		if(appGroup == null)
		{
			OAuthResourceProto.OAuthAppGroup appAccountGroup = OAuthResource.getOAuthAppGroupURI(groupID).GET();
			if(appAccountGroup != null)
			{
				return appAccountGroup.getOrgType();
			}
		}
		else
		{
			return AccountsConstants.OrgType.ACCOUNTS.getType();
		}
		return AccountsConstants.OrgType.ACCOUNTS.getType();
	}
	
	public static Object getServiceBasedClaims(OAuthResourceProto.OAuthAppGroup.OAuthClient client , OIDCAppVO oidcAppVO, OIDCConstants.OIDCServiceBasedConfs servConfs)
	{
		// With an OIDC app, the app's own switches decide. Without one, the values come from the
		// client's properties.
		if(oidcAppVO != null)
		{			
			switch(servConfs)
			{
				case FETCH_ACCESS_TOKEN_CUSTOM_CLAIMS:					
					return oidcAppVO.isATCustomEnabled()? oidcAppVO.getAtCustomClaims(): null;					
			
				case FETCH_ID_TOKEN_CUSTOM_CLAIMS:
					return oidcAppVO.isIDCustomEnabled()? oidcAppVO.getIdCustomClaims(): null;
				
				case OAUTH_OIDC_BACKCHANNEL_LOGOUT:
					return oidcAppVO.isBCLLogoutEnabled()? oidcAppVO.getBCLUri(): null;				
			
				default:
					return null;			
			}			
		}
		else
		{
			switch(servConfs)
			{
				case FETCH_ACCESS_TOKEN_CUSTOM_CLAIMS:	
				case FETCH_ID_TOKEN_CUSTOM_CLAIMS:
					return getClientPropertyValue(client, servConfs.getClientPropValue());				
				
				case OAUTH_OIDC_BACKCHANNEL_LOGOUT:
					// The back-channel logout URL is returned only when the client property parses
					// as "true".
					return Boolean.parseBoolean(getClientPropertyValue(client, servConfs.getClientPropValue()))? getClientRedirectUrl(client, AccountsInternalConst.OAuthConstants.OAuthRedirectType.BACKCHANNEL_LOGOUT_URI): null;					
			
				default:
					break;
			}
		}
		// Without an OIDC app, an unhandled conf yields Boolean false rather than null, so callers
		// must check the type.
		return false;
	}
	
	public static AccountsConstants.ClientWhiteListedType getClientWhiteListedType(String orgId, String zuid, String clientZID) throws IAMException
	{
		// check auth domain policy if overriding with white list apps
		if (!"-1".equals(orgId))
		{
			List<AccountsProto.Account.AuthDomain> domains = IAMProxy._getIAMInstance().getAuthDomainAPI().getUserAuthDomains(zuid);
			if (domains != null && !domains.isEmpty())
			{
				List<String> authDomainNames = new ArrayList<String>();
				for (AccountsProto.Account.AuthDomain ad : domains)
				{
					authDomainNames.add(ad.getDomainName());
				}
				List<String> authdomainorder = IAMProxy._getIAMInstance().getAuthDomainAPI().getAuthDomainNamesInOrder(orgId);
				if (authdomainorder != null)
				{
					// Auth domains are walked in the org's order. The first of the user's domains
					// that carries a RESTRICT_OAUTH_APPS policy decides, unless its policy value
					// falls to the empty default, in which case the loop moves to the next domain.
					for (String authDomain : authdomainorder)
					{
						if (authDomainNames.contains(authDomain))
						{
							Map<String, String> authdomainPolicy = IAMProxy._getIAMInstance().getAuthDomainAPI().getAuthDomainPolicyValue(Long.parseLong(orgId), authDomain);
							if (authdomainPolicy != null && authdomainPolicy.containsKey("RESTRICT_OAUTH_APPS"))
							{
								AccountsConstants.ClientWhiteListPolicy wlPolicy = AccountsConstants.ClientWhiteListPolicy.getWLPolicy(Integer.parseInt(authdomainPolicy.get("RESTRICT_OAUTH_APPS")));
								switch (wlPolicy)
								{
									case ALLOW_ALL:
										return AccountsConstants.ClientWhiteListedType.WHITELISTED;
									case ALLOW_FEW:
										{
											// Under ALLOW_FEW, a client with no entry (-1) is
											// permanently restricted.
											int type = IAMProxy._getIAMInstance().getAuthDomainAPI().getClientWhiteListedType(orgId, authDomain, clientZID);
											if (type == -1)
											{
												return AccountsConstants.ClientWhiteListedType.PERMANENTLY_RESTRICTED;
											}
											else
											{
												return AccountsConstants.ClientWhiteListedType.getWLType(type);
											}
										}
									case RESTRICT_FEW:
										{
											// Under RESTRICT_FEW, a client with no entry (-1) is
											// whitelisted. This is the opposite default to
											// ALLOW_FEW.
											int type = IAMProxy._getIAMInstance().getAuthDomainAPI().getClientWhiteListedType(orgId, authDomain, clientZID);
											if (type == -1)
											{
												return AccountsConstants.ClientWhiteListedType.WHITELISTED;
											}
											else
											{
												return AccountsConstants.ClientWhiteListedType.getWLType(type);
											}
										}
									case RESTRICT_ALL:
										return AccountsConstants.ClientWhiteListedType.PERMANENTLY_RESTRICTED;
									default:
									
								}
							}

						}
					}
				}
			}

		}
		// check user policy whitelist
		return OAuthDBUtil.isClientWhiteListedForUser(orgId, zuid, clientZID);
	}
	
	public static boolean isOfflineAccessInScope(List<OAuthScopeDetails> scopeDetails)
	{
		for (OAuthScopeDetails sd : scopeDetails)
		{
			// Offline access counts only as a bare scope with no operations (0). The name is
			// matched case-insensitively.
			if (sd.getOperationsAsInt() == 0 && sd.getScopeName().equalsIgnoreCase(AccountsInternalConst.OAuthConstants.OAuthInternalScope.OFFLINE_ACCESS.name()))
			{
				return true;
			}
		}
		return false;
	}
	
	public static AccountsConstants.DeviceVerificationMode getVerificationMode(User user, String serviceName) throws IAMException
	{
		
		if (user.getZOID() != -1)
		{

			List<String> authdomainorder = IAMProxy._getIAMInstance().getAuthDomainAPI().getAuthDomainNamesInOrder(user.getZoid());
			List<AccountsProto.Account.AuthDomain> domains = IAMProxy._getIAMInstance().getAuthDomainAPI().getUserAuthDomains(user.getZuid());
			
			if (domains != null && !domains.isEmpty())
			{
				List<String> authDomainNames = new ArrayList<String>();
				for (AccountsProto.Account.AuthDomain ad : domains)
				{
					authDomainNames.add(ad.getDomainName());
				}
				if (authdomainorder != null)
				{
					ManagedDeviceDetails.ManagedDevicePolicyValue policyvalue = IAMUtil.getManagedDevicePolicy(authdomainorder, authDomainNames, user.getZOID());

					// Any managed-device policy other than NONE wins over every IP-based rule
					// below.
					switch (policyvalue)
					{
						case NONE:
							break;

						default:
							return AccountsConstants.DeviceVerificationMode.AUTHORIZEDDEVICE;

					}
				}
				List<AccountsProto.Account.AuthDomain.AuthorizedIp> allowedIPs = IAMUtil.getAuthorizedIpsOfUser(authdomainorder, authDomainNames, user.getZoid(),serviceName);

				if(allowedIPs != null)
				{
					return AccountsConstants.DeviceVerificationMode.ORG_IP_ADDRESS;
				}
			}
			// Checks run in a fixed order and the first match returns: managed device, authorized
			// domain IPs, geofencing by role, the org switch that turns off IP restriction, and
			// then the user's own IP ranges.
			OrgPolicy policy = IAMProxy._getIAMInstance().getOrgAPI(ClientPortalUtil.getCurrentZAID()).getOrgPolicy(user.getZOID());

			// Geofencing applies when it is enabled (not -1) and the user's role value is at or
			// above the configured role.
			if(policy != null && policy.getGeoFencingEnabledRole() != -1 && policy.getGeoFencingEnabledRole() <= user.getUserRole())
			{
				return AccountsConstants.DeviceVerificationMode.ORG_IP_ADDRESS;
			}

			if (policy != null)
			{
				if (policy.isUserIPRestrictionDisabled())
				{
					return AccountsConstants.DeviceVerificationMode.NO_RESTRICTION;

				}
			}
		}
		// This is reached for users without an org, and for org users that no earlier rule
		// matched.
		List<IPRange> iprList = IAMProxy._getIAMInstance().getUserAPI().getAllowedIPRanges(user.getZuid());
		if (IAMUtil.isValid(iprList))
		{
			return AccountsConstants.DeviceVerificationMode.IP_ADDRESS;
		}

		return AccountsConstants.DeviceVerificationMode.NO_RESTRICTION;
	}
	

}
