/*
 * Holds two enums used for OIDC support: one maps OIDC client type names to internal OAuth client
 * types for personal and organization clients, the other lists the entries of the OIDC discovery
 * document. Each discovery entry carries either a URL path, a list of string values or a boolean,
 * chosen by its DiscoveryType. The getter for a kind the entry does not hold returns null, so
 * callers should branch on getDiscoveryType first.
 */
package com.zoho.accounts.internal.util;

import com.adventnet.iam.IAMProxy;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType;

import org.json.JSONArray;

public class OIDCConstants {

	/**
	 * The placeholder is replaced with plain String.replace in getUrl, not with MessageFormat.
	 */
	private static final String ORG_URI_CONTEXT = "/oauthapp/{0}";
	
	/**
	 * Each constant pairs a personal and an organization OAuth client type; token uses the
	 * one-argument constructor, so its organization type is null and getOAuthClientType(true)
	 * returns null for it.
	 */
	public static enum OIDCClientType {
		code(OAuthClientType.EXTERNA_USER,OAuthClientType.EXTERNAL_ORG),token(OAuthClientType.EXTERNAL_CLIENTOAUTH), device(OAuthClientType.DEVICE,OAuthClientType.EXTERNAL_ORG_MOBILE) ,
 		nativeapp(OAuthClientType.EXTERNA_MOBILE,OAuthClientType.EXTERNAL_ORG_DEVICE),client_credentials(OAuthClientType.EXTERNAL_INTEGRATION_USER_CLIENT, OAuthClientType.EXTERNAL_INTEGRATION_ORG_CLIENT);
		
		OAuthClientType clientType, orgClientType;
		OIDCClientType(OAuthClientType client)
		{
			this.clientType = client;
		}
		
		OIDCClientType(OAuthClientType client, OAuthClientType orgClient)
		{
			this.clientType = client;
			this.orgClientType = orgClient;
		}
		
		public OAuthClientType getOAuthClientType(boolean isOrg)
		{
			return isOrg ? orgClientType : clientType;
		}
		
		/**
		 * Matches names case-insensitively; an unknown or null name falls back to code, because
		 * equalsIgnoreCase(null) is false for every constant.
		 */
		public static OIDCClientType getClientType(String clientTypeName)
		{
			for(OIDCClientType ct : OIDCClientType.values())
			{
				if(ct.name().equalsIgnoreCase(clientTypeName))
				{
					return ct;
				}
			}
			return code;
		}
		
		/**
		 * Reverse lookup by identity in declaration order, so the first match wins. For example,
		 * (EXTERNAL_ORG_MOBILE, true) gives device. With isOrgClientType true, a null cType
		 * matches token, whose organization type is null. No match falls back to code.
		 */
		public static OIDCClientType getOIDCClientType(OAuthClientType cType, boolean isOrgClientType)
		{
			for(OIDCClientType ct : OIDCClientType.values())
			{
				OAuthClientType clientType = ct.clientType;
				if(isOrgClientType)
				{
					clientType = ct.orgClientType;
				}
				if(clientType == cType)
				{
					return ct;
				}
			}
			return code;
		}
	}
	
	public static enum DiscoveryType
	{
		url,values,values_boolean;
	}
	
	public static enum DiscoveryEnum {
		issuer(DiscoveryType.url, "", true),
		authorization_endpoint(DiscoveryType.url, "/oauth/v2/auth"),
		token_endpoint(DiscoveryType.url, "/oauth/v2/token"),
		revocation_endpoint(DiscoveryType.url, "/oauth/v2/token/revoke"),
		userinfo_endpoint(DiscoveryType.url, "/oauth/v2/userinfo", true),
		jwks_uri(DiscoveryType.url, "/oauth/v2/keys", true),
		introspection_endpoint(DiscoveryType.url, "/oauth/v2/introspect", true),
		introspection_endpoint_auth_methods_supported(new String[] {"client_secret_basic"}),
		device_authorization_endpoint(DiscoveryType.url, "/oauth/v3/device/code"),
		scopes_supported("email", "profile", "openid", "phone"),
        response_types_supported("code", "token"),
        response_modes_supported("query", "fragment"),
        grant_types_supported("authorization_code", "implicit", "refresh_token", "urn:ietf:params:oauth:grant-type:device_code", "urn:ietf:params:oauth:grant-type:jwt-bearer"),
        subject_types_supported(new String[] {"public"}),
        id_token_signing_alg_values_supported("RS256", "RS384"),
        token_endpoint_auth_methods_supported("client_secret_basic", "client_secret_post", "private_key_jwt"),
        backchannel_logout_session_supported(true),
        claims_supported( "aud", "email", "email_verified", "exp", "iat", "iss", "sid", "sub", "at_hash", "kid",  "profile", "picture", "first_name", "name", "last_name", "gender", "phone_number", "phone_number_verified");
		
		String[] values;
		/**
		 * Defaults to values, so the varargs constructor needs no type argument.
		 */
		DiscoveryType dType = DiscoveryType.values;
		String uri;
		boolean bool, appendUri = false;
		
		DiscoveryEnum(DiscoveryType type, String uri)
		{
			this.dType = type;
			this.uri = uri;
		}
		
		DiscoveryEnum(DiscoveryType type, String uri, boolean appendUri)
		{
			this.dType = type;
			this.uri = uri;
			this.appendUri = appendUri;
		}
		
		DiscoveryEnum(boolean bool)
		{
			this.dType = DiscoveryType.values_boolean;
			this.bool = bool;
		}
		
		DiscoveryEnum(String... strs)
		{
			this.values = strs;
		}
		
		public DiscoveryType getDiscoveryType()
		{
			return this.dType;
		}
		
		/**
		 * For example, with org_id "123" userinfo_endpoint gives the IAM server URL +
		 * "/oauthapp/123/oauth/v2/userinfo", and issuer gives the URL + "/oauthapp/123". Entries
		 * without appendUri ignore org_id and use the client portal domain when resourceId is
		 * non-null, else the IAM server URL. Non-URL entries return null.
		 */
		public String getUrl(String resourceId, String org_id)
		{
			if(dType == DiscoveryType.url)
			{
				if(appendUri && org_id != null)
				{
					return new StringBuilder(IAMProxy.getIAMServerURL()).append(ORG_URI_CONTEXT.replace("{0}", org_id)).append(uri).toString();
				}
				else if(resourceId != null)
				{
					return new StringBuilder(ClientPortalUtil.getClientPortalDomain()).append(uri).toString();
				}
				else
				{
					return new StringBuilder(IAMProxy.getIAMServerURL()).append(uri).toString();
				}
			}
			return null;
		}
		
		/**
		 * Builds a new array on each call, in the declared order.
		 */
		public JSONArray getValues()
		{
			if(dType == DiscoveryType.values)
			{
				JSONArray arr = new JSONArray();
				for(String val : values)
				{
					arr.put(val);
				}
				return arr;
			}
			return null;
		}
		
		public Boolean getBoolean()
		{
			if(dType == DiscoveryType.values_boolean)
			{
				return bool ;
			}
			return null;
		}
	}
}
