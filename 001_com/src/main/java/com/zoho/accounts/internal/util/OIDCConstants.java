/*
 * Holds three enums used for OpenID Connect handling. DiscoveryEnum lists discovery metadata
 * entries, and each entry is tagged with a DiscoveryType that decides which of its three getters
 * returns a non-null value. URL entries are built at call time from the IAM server URL, an
 * org-scoped path or the client portal domain. OIDCClientType maps OIDC client kinds to internal
 * OAuth client types in both directions, and OIDCServiceBasedConfs maps short property keys to
 * client-property constants.
 */
package com.zoho.accounts.internal.util;

import com.adventnet.iam.IAMProxy;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthClientPropertiesConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType;

import org.json.JSONArray;

public class OIDCConstants {

	/**
	 * The "{0}" marker is swapped for the org id with a plain String.replace, not a message
	 * formatter.
	 */
	private static final String ORG_URI_CONTEXT = "/oauthapp/{0}";

	public static enum DiscoveryEnum {
		/**
		 * The empty path makes the issuer URL equal to the base URL, or base plus
		 * "/oauthapp/<orgId>" when an org id is given.
		 */
		issuer(DiscoveryType.url,"",true),
		authorization_endpoint(DiscoveryType.url,"/oauth/v2/auth"),
		token_endpoint(DiscoveryType.url,"/oauth/v2/token"),
		userinfo_endpoint(DiscoveryType.url,"/oauth/v2/userinfo",true),
		jwks_uri(DiscoveryType.url,"/oauth/v2/keys",true),
		device_authorization_endpoint(DiscoveryType.url,"/oauth/v3/device/code"),
		scopes_supported("email","profile","openid"),
		response_types_supported("code","token"),
		response_modes_supported("query","fragment"),
		grant_types_supported("authorization_code","implicit","refresh_token","urn:ietf:params:oauth:grant-type:device_code","urn:ietf:params:oauth:grant-type:jwt-bearer"),
		subject_types_supported(new String[]{"public"}),
		id_token_signing_alg_values_supported("RS256","RS384"),
		token_endpoint_auth_methods_supported("client_secret_basic","client_secret_post","private_key_jwt"),
		backchannel_logout_session_supported(true),
		claims_supported("aud","email","email_verified","exp","iat","iss","sid","sub","at_hash","kid","profile","picture","first_name","name","last_name","gender")
		;
		
		String[] values;
		/**
		 * The varargs constructor depends on this default, while the URL and boolean constructors
		 * overwrite it.
		 */
		DiscoveryType dType = DiscoveryType.values;
		String uri;
		boolean bool;
		boolean appendUri = false;
		
		DiscoveryEnum(DiscoveryType dType,String uri){
			this.dType = dType;
			this.uri = uri;
			
		}
		
		DiscoveryEnum(DiscoveryType dType,String uri, boolean appendUri){
			this.dType = dType;
			this.uri = uri;
			this.appendUri = appendUri;
		}
		
		DiscoveryEnum(boolean bool) {
			this.dType = DiscoveryType.values_boolean;
			this.bool = bool ;
		}
		
		DiscoveryEnum(String...values) {
			this.values = values;
		}

		public DiscoveryType getDiscoveryType() {
			return this.dType;
		}
		
		/**
		 * Base choice order: the org-scoped path wins if appendUri is set and orgId is non-null,
		 * then the client portal domain if clientPortalId is non-null (only its presence matters),
		 * else the IAM server URL. Example: userinfo_endpoint with orgId "42" gives the IAM URL +
		 * "/oauthapp/42/oauth/v2/userinfo". token_endpoint ignores orgId because appendUri is
		 * false.
		 */
		public String getUrl(String clientPortalId, String orgId) {
			if(this.dType == DiscoveryType.url) {
				if(this.appendUri && orgId != null) {
					return new StringBuilder(IAMProxy.getIAMServerURL()).append(ORG_URI_CONTEXT.replace("{0}", orgId)).append(this.uri).toString();
				}
				if(clientPortalId != null) {
					return new StringBuilder(ClientPortalUtil.getClientPortalDomain()).append(this.uri).toString();
				}
				return new StringBuilder().append(IAMProxy.getIAMServerURL()).append(this.uri).toString();
			}
			return null;
		}
		
		/**
		 * A new JSONArray is built on each call, so changes to the result leave the enum's values
		 * untouched.
		 */
		public JSONArray getValues() {
			if(this.dType == DiscoveryType.values) {
				JSONArray arr = new JSONArray();
				for(String val : this.values) {
					arr.put(val);
				}
				return arr;
			}
			return null;
		}
		
		/**
		 * Returns a boxed Boolean so that null can signal an entry of another kind.
		 */
		public Boolean getBoolean() {
			if(this.dType == DiscoveryType.values_boolean) {
				return this.bool;
			}
			return null;
		}
	}
	
	public static enum DiscoveryType{
		url,values,values_boolean
	}
	
	public static enum OIDCClientType {
		/**
		 * token gets only one type, so its org-level type stays null.
		 */
		code(OAuthClientType.EXTERNA_USER,OAuthClientType.EXTERNAL_ORG)
		,token(OAuthClientType.EXTERNAL_CLIENTOAUTH), device(OAuthClientType.DEVICE,OAuthClientType.EXTERNAL_ORG_MOBILE)
		,nativeapp(OAuthClientType.EXTERNA_MOBILE,OAuthClientType.EXTERNAL_ORG_DEVICE)
		,client_credentials(OAuthClientType.EXTERNAL_INTEGRATION_USER_CLIENT,OAuthClientType.EXTERNAL_INTEGRATION_ORG_CLIENT);

		OAuthClientType clientType;
		OAuthClientType orgClientType;

		OIDCClientType(OAuthClientType clientType) {
			this.clientType = clientType;
		}

		OIDCClientType(OAuthClientType clientType, OAuthClientType orgClientType) {
			this.clientType = clientType;
			this.orgClientType = orgClientType;
		}


		/**
		 * For token, isOrg true yields null.
		 */
		public OAuthClientType getOAuthClientType(boolean isOrg){
			return isOrg ? this.orgClientType : this.clientType;
		}
		
		/**
		 * Matches names case-insensitively. A null or unknown name falls back to code.
		 */
		public static OIDCClientType getClientType(String clientType){
			for(OIDCClientType ct : OIDCClientType.values()) {
				if(ct.name().equalsIgnoreCase(clientType)) {
					return ct;
				}
			}
			return code;
		}
		
		/**
		 * Scans in declaration order and returns the first match, else code. With isOrgClientType
		 * true and a null cType, token matches because its org type is null.
		 */
		public static OIDCClientType getOIDCClientType(OAuthClientType cType, boolean isOrgClientType){
			for(OIDCClientType ct : OIDCClientType.values()) {
				OAuthClientType clientType = ct.clientType;
				if(isOrgClientType) {
					clientType = ct.orgClientType;
				}
				if(clientType == cType) {
					return ct;
				}
			}
			return code;
		}
	}
	
	public static enum OIDCServiceBasedConfs {
		FETCH_ACCESS_TOKEN_CUSTOM_CLAIMS("at_custom",OAuthClientPropertiesConstants.FETCH_ACCESS_TOKEN_CUSTOM_CLAIMS),
		FETCH_ID_TOKEN_CUSTOM_CLAIMS("id_custom",OAuthClientPropertiesConstants.FETCH_ID_TOKEN_CUSTOM_CLAIMS),
		FETCH_SCOPES_FROM_SERVICE("service_scopes",OAuthClientPropertiesConstants.FETCH_SCOPES_FROM_SERVICE),
		OAUTH_OIDC_BACKCHANNEL_LOGOUT("bcl_uri",OAuthClientPropertiesConstants.OAUTH_OIDC_BACKCHANNEL_LOGOUT);
		
		String propValue;
		OAuthClientPropertiesConstants propConsts;
		
		OIDCServiceBasedConfs(String propValue,OAuthClientPropertiesConstants propConst){
			this.propValue = propValue;
			this.propConsts = propConst;
		}
		
		public String getPropValue() {
			return this.propValue;
		}
		
		public String getClientPropValue() {
			return this.propConsts.getOAuthClientProperty();
		}
		
		/**
		 * Matching is exact and case-sensitive. Null or unknown keys return null.
		 */
		public static OIDCServiceBasedConfs getServiceBasedConf(String propValue) {
			for(OIDCServiceBasedConfs conf : OIDCServiceBasedConfs.values()) {
				if(conf.getPropValue().equals(propValue)) {
					return conf;
				}
			}
			return null;
		}
		
		public OAuthClientPropertiesConstants getPropConst(){
			return this.propConsts;
		}
	}


}
