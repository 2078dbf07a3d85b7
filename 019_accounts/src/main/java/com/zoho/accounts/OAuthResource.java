/*
 * Typed REST handles for the OAuth data of the "accounts" service. The RESOURCE enums give each
 * table's column names through column(), its table name through table(), and a name that sqlname()
 * gets from RESTUtil.checkROTable. The nested ...URI classes each extend the base URI and build
 * one resource path by passing fixed names and caller ids to combine with '/' as separator. Apart
 * from OAuthClientVersionURI, which only declares its two paths, each class narrows GET, GETS,
 * next, previous and POSTnGET to one OAuthResourceProto message type. Each also wraps the URIs
 * returned by POST, PUT and POSTONPUT back into its own class with the caller's auth header
 * copied, and keeps its query string as a nested typed QueryString that it creates on first use. A
 * typical call runs factory, then setAuthHeader, then an optional getQueryString()...build()
 * chain, then a verb.
 */
package com.zoho.accounts;

import com.zoho.accounts.base.Accounts;
import com.zoho.resource.util.RESTUtil;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthOpenId;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenKey;

/**
 * Silences the cast, rawtypes and unchecked lint for every nested type, including the doubled
 * array casts used in many GETS, next and previous overrides.
 */
@SuppressWarnings({ "cast", "rawtypes", "unchecked" })
public class OAuthResource extends Accounts{

	// Catalogue of column enums, one per table. In each, column() returns the constant's own
	// spelling, table() returns a fixed lower-case table name, and sqlname() passes the module
	// "accounts", that table name and an IAM-prefixed name to RESTUtil.checkROTable.
	public static class RESOURCE{
		/**
		 * Columns of oauthgranttoken; GRANT_TOKEN has the same name as the grant_token id that
		 * OAuthGrantTokenURI takes as its last path segment.
		 */
		public enum OAUTHGRANTTOKEN{
			USER_ZID,
			ZID_TYPE,
			GRANT_TOKEN,
			GRANT_TYPE,
			REDIRECT_URL,
			ACCESS_TYPE,
			CREATED_TIME,
			EXPIRY_TIME,
			GRANT_TOKEN_INFO,
			ORG_TYPE;
			/**
			 * Built on name(), so renaming a constant also renames the column string it yields;
			 * GRANT_TYPE.column() returns "GRANT_TYPE".
			 */
			public String column(){
				return name();
			}
			/**
			 * Static, so it is called on the enum type rather than on a constant; it always
			 * returns the same literal.
			 */
			public static String table(){
				return "oauthgranttoken";
			}
			/**
			 * The value comes from RESTUtil.checkROTable and can differ from table(); only the
			 * three arguments are fixed here.
			 */
			public static String sqlname(){
				return RESTUtil.checkROTable("accounts","oauthgranttoken","IAMOAuthGrantToken");
			}
		}
		/**
		 * Columns of oauthjavascriptdomains; DOMAIN_APL shares its name with the domain_apl id
		 * used by OAuthJavaScriptDomainsURI, while DOMAIN is a separate column.
		 */
		public enum OAUTHJAVASCRIPTDOMAINS{
			DOMAIN,
			DOMAIN_APL,
			CREATED_TIME;
			public String column(){
				return name();
			}
			public static String table(){
				return "oauthjavascriptdomains";
			}
			public static String sqlname(){
				return RESTUtil.checkROTable("accounts","oauthjavascriptdomains","IAMOAuthJavaScriptDomains");
			}
		}
		/**
		 * Columns of oauthinternaltoken; OAuthInternalTokenURI ends its item path with a
		 * token_value id, the same name as TOKEN_VALUE here.
		 */
		public enum OAUTHINTERNALTOKEN{
			TOKEN_NAME,
			TOKEN_VALUE,
			CREATED_TIME;
			public String column(){
				return name();
			}
			public static String table(){
				return "oauthinternaltoken";
			}
			public static String sqlname(){
				return RESTUtil.checkROTable("accounts","oauthinternaltoken","IAMOAuthInternalToken");
			}
		}
		/**
		 * Columns of oauthdcdetails; DC_LOCATION matches the dc_location id passed to
		 * OAuthDcDetailsURI.
		 */
		public enum OAUTHDCDETAILS{
			DC_LOCATION,
			IS_ENABLED,
			MODIFIED_TIME,
			CREATED_TIME;
			public String column(){
				return name();
			}
			public static String table(){
				return "oauthdcdetails";
			}
			public static String sqlname(){
				return RESTUtil.checkROTable("accounts","oauthdcdetails","IAMOAuthDcDetails");
			}
		}
		/**
		 * The only column is SERVICE_NAME, the same name as the service_name segment that starts
		 * the OAuthMobileAppService, OAuthMobileAppName, OAuthMobileDevices and
		 * OAuthMobileDevicesDetails paths.
		 */
		public enum OAUTHMOBILEAPPSERVICE{
			SERVICE_NAME;
			public String column(){
				return name();
			}
			public static String table(){
				return "oauthmobileappservice";
			}
			public static String sqlname(){
				return RESTUtil.checkROTable("accounts","oauthmobileappservice","IAMOAuthMobileAppService");
			}
		}
		/**
		 * Same three columns as the scopes enums for grant, access, refresh and device tokens;
		 * SCOPE_ID matches the scope_id id of OAuthApiTokenScopesURI.
		 */
		public enum OAUTHAPITOKENSCOPES{
			SCOPE_ID,
			ALLOWED_OPERATIONS,
			CREATED_TIME;
			public String column(){
				return name();
			}
			public static String table(){
				return "oauthapitokenscopes";
			}
			public static String sqlname(){
				return RESTUtil.checkROTable("accounts","oauthapitokenscopes","IAMOAuthApiTokenScopes");
			}
		}
		/**
		 * Columns of oauthzid; ZID matches the zid id of OAuthZIDURI, which also parents
		 * UserRestrictedScopeURI.
		 */
		public enum OAUTHZID{
			ZID,
			ZID_TYPE,
			ZID_ORG_TYPE,
			CREATED_TIME;
			public String column(){
				return name();
			}
			public static String table(){
				return "oauthzid";
			}
			public static String sqlname(){
				return RESTUtil.checkROTable("accounts","oauthzid","IAMOAuthZID");
			}
		}
		/**
		 * Columns of oauthaccesstoken; both REFRESH_TOKEN and ACCESS_TOKEN are stored, and
		 * ACCESS_TOKEN matches the access_token id of OAuthAccessTokenURI.
		 */
		public enum OAUTHACCESSTOKEN{
			USER_ZID,
			ZID_TYPE,
			REFRESH_TOKEN,
			ACCESS_TOKEN,
			EXPIRY_TIME,
			CREATED_TIME;
			public String column(){
				return name();
			}
			public static String table(){
				return "oauthaccesstoken";
			}
			public static String sqlname(){
				return RESTUtil.checkROTable("accounts","oauthaccesstoken","IAMOAuthAccessToken");
			}
		}
		/**
		 * Single column CLIENT_ZID, the same name as the client_zid id that ends
		 * OAuthMobileUserDeviceSubClientsURI's item path.
		 */
		public enum OAUTHMOBILEUSERDEVICESUBCLIENTS{
			CLIENT_ZID;
			public String column(){
				return name();
			}
			public static String table(){
				return "oauthmobileuserdevicesubclients";
			}
			public static String sqlname(){
				return RESTUtil.checkROTable("accounts","oauthmobileuserdevicesubclients","IAMOAuthMobileUserDeviceSubClients");
			}
		}
		/**
		 * Columns of oauthmobileappdetails; APP_NAME matches the app_name id of
		 * OAuthMobileAppDetailsURI.
		 */
		public enum OAUTHMOBILEAPPDETAILS{
			APP_NAME,
			PACKAGE_NAME,
			SIGNATURE,
			APP_CLIENT_ID,
			PROJECT_ID,
			OAUTH_CLIENT_ID,
			AUDIENCE_GROUP_ID,
			CREATED_TIME,
			MODIFIED_TIME;
			public String column(){
				return name();
			}
			public static String table(){
				return "oauthmobileappdetails";
			}
			public static String sqlname(){
				return RESTUtil.checkROTable("accounts","oauthmobileappdetails","IAMOAuthMobileAppDetails");
			}
		}
		/**
		 * Columns of oauthclientproperties; PROP_NAME matches the prop_name id taken by the
		 * three-argument getOAuthClientPropertiesURI.
		 */
		public enum OAUTHCLIENTPROPERTIES{
			PROP_NAME,
			PROP_VALUE,
			MODIFIED_TIME,
			CREATED_TIME;
			public String column(){
				return name();
			}
			public static String table(){
				return "oauthclientproperties";
			}
			public static String sqlname(){
				return RESTUtil.checkROTable("accounts","oauthclientproperties","IAMOAuthClientProperties");
			}
		}
		/**
		 * Columns of authtooauth; CLIENT_ID matches the client_id id of AuthtoOAuthURI, which sits
		 * at the top level rather than under an app group.
		 */
		public enum AUTHTOOAUTH{
			CLIENT_ID,
			AUTHTOKENSCOPES,
			OAUTHTOKENSCOPES,
			CLIENT_STATUS,
			CREATED_TIME,
			EXPIRY_TIME,
			TOKEN_EXPIRY_TIME;
			public String column(){
				return name();
			}
			public static String table(){
				return "authtooauth";
			}
			/**
			 * The third argument is spelled IAMAuthtoOAuth, with a lower-case t, so these names
			 * cannot be rebuilt mechanically from table().
			 */
			public static String sqlname(){
				return RESTUtil.checkROTable("accounts","authtooauth","IAMAuthtoOAuth");
			}
		}
		/**
		 * Columns of oauthinternalapitoken, the same three as OAUTHINTERNALTOKEN but in a separate
		 * table under an API token rather than a refresh token.
		 */
		public enum OAUTHINTERNALAPITOKEN{
			TOKEN_NAME,
			TOKEN_VALUE,
			CREATED_TIME;
			public String column(){
				return name();
			}
			public static String table(){
				return "oauthinternalapitoken";
			}
			public static String sqlname(){
				return RESTUtil.checkROTable("accounts","oauthinternalapitoken","IAMOAuthInternalApiToken");
			}
		}
		/**
		 * Columns of oauthkeys; KEY_ID matches the key_id id of OAuthKeysURI, which is a top-level
		 * path, unlike OAuthKeyPairURI.
		 */
		public enum OAUTHKEYS{
			KEY_ID,
			PUBLIC_KEY,
			PRIVATE_KEY,
			CREATED_TIME;
			public String column(){
				return name();
			}
			public static String table(){
				return "oauthkeys";
			}
			public static String sqlname(){
				return RESTUtil.checkROTable("accounts","oauthkeys","IAMOAuthKeys");
			}
		}
		/**
		 * Columns of oauthmobileuserdevice; DEVICE_ID matches the device_id id that starts every
		 * mobile user device path.
		 */
		public enum OAUTHMOBILEUSERDEVICE{
			DEVICE_ID,
			DEVICE_NAME,
			DEVICE_MODEL,
			DEVICE_TYPE,
			MDM_TOKEN;
			public String column(){
				return name();
			}
			public static String table(){
				return "oauthmobileuserdevice";
			}
			public static String sqlname(){
				return RESTUtil.checkROTable("accounts","oauthmobileuserdevice","IAMOAuthMobileUserDevice");
			}
		}
		/**
		 * Columns of userrestrictedscope; SCOPE_ID matches the scope_id id of
		 * UserRestrictedScopeURI, nested under an OAuthZID.
		 */
		public enum USERRESTRICTEDSCOPE{
			SCOPE_ID,
			APPROVED_ZUID,
			ALLOWED_OPERATIONS,
			CREATED_TIME;
			public String column(){
				return name();
			}
			public static String table(){
				return "userrestrictedscope";
			}
			public static String sqlname(){
				return RESTUtil.checkROTable("accounts","userrestrictedscope","IAMUserRestrictedScope");
			}
		}
		/**
		 * Columns of oauthmobiledevices; OAUTH_CLIENT_ID matches the oauth_client_id id that ends
		 * OAuthMobileDevicesURI's item path.
		 */
		public enum OAUTHMOBILEDEVICES{
			PACKAGE_NAME,
			OAUTH_CLIENT_ID,
			CLIENT_ZID,
			CLIENT_TYPE,
			APP_TYPE,
			SIGNATURE,
			CREATED_TIME,
			MODIFIED_TIME;
			public String column(){
				return name();
			}
			public static String table(){
				return "oauthmobiledevices";
			}
			public static String sqlname(){
				return RESTUtil.checkROTable("accounts","oauthmobiledevices","IAMOAuthMobileDevices");
			}
		}
		/**
		 * Columns of oauthmobileaudience; OAuthMobileAudienceURI takes audience_group_id as its
		 * id, not AUDIENCE_ID.
		 */
		public enum OAUTHMOBILEAUDIENCE{
			AUDIENCE_ID,
			AUDIENCE_GROUP_ID,
			AUDIENCE_EMAIL_ID,
			CREATED_TIME,
			MODIFIED_TIME;
			public String column(){
				return name();
			}
			public static String table(){
				return "oauthmobileaudience";
			}
			public static String sqlname(){
				return RESTUtil.checkROTable("accounts","oauthmobileaudience","IAMOAuthMobileAudience");
			}
		}
		/**
		 * Like the token scopes enums plus SCOPE_TYPE, which only this client-level scopes table
		 * declares.
		 */
		public enum OAUTHCLIENTSCOPES{
			SCOPE_ID,
			ALLOWED_OPERATIONS,
			SCOPE_TYPE,
			CREATED_TIME;
			public String column(){
				return name();
			}
			public static String table(){
				return "oauthclientscopes";
			}
			public static String sqlname(){
				return RESTUtil.checkROTable("accounts","oauthclientscopes","IAMOAuthClientScopes");
			}
		}
		/**
		 * Columns of oauthdevicetoken; DEVICE_TOKEN matches the device_token id used by
		 * OAuthDeviceTokenURI and its scopes and org info children.
		 */
		public enum OAUTHDEVICETOKEN{
			USER_ZID,
			ZID_TYPE,
			DEVICE_TOKEN,
			GRANT_TYPE,
			VERIFICATION_CODE,
			VERIFICATION_STATUS,
			ACCESS_TYPE,
			USER_LOCATION,
			CREATED_TIME;
			public String column(){
				return name();
			}
			public static String table(){
				return "oauthdevicetoken";
			}
			public static String sqlname(){
				return RESTUtil.checkROTable("accounts","oauthdevicetoken","IAMOAuthDeviceToken");
			}
		}
		/**
		 * ZIDTYPE has no underscore here, unlike ZID_TYPE in other enums; column() returns it
		 * exactly as spelled.
		 */
		public enum OAUTHGRANTTOKENORGINFO{
			ZID,
			ZIDTYPE,
			SERVICE_NAME,
			CREATED_TIME;
			public String column(){
				return name();
			}
			public static String table(){
				return "oauthgranttokenorginfo";
			}
			public static String sqlname(){
				return RESTUtil.checkROTable("accounts","oauthgranttokenorginfo","IAMOAuthGrantTokenOrgInfo");
			}
		}
		/**
		 * Columns of oauthredirecturl; REDIRECT_URL_APL, not REDIRECT_URL, matches the id that
		 * OAuthRedirectURLURI takes.
		 */
		public enum OAUTHREDIRECTURL{
			REDIRECT_URL,
			REDIRECT_URL_APL,
			REDIRECT_URL_TYPE,
			CREATED_TIME;
			public String column(){
				return name();
			}
			public static String table(){
				return "oauthredirecturl";
			}
			/**
			 * The third argument is IAMOAuthClientRedirectURL, which includes "Client" where the
			 * table name does not.
			 */
			public static String sqlname(){
				return RESTUtil.checkROTable("accounts","oauthredirecturl","IAMOAuthClientRedirectURL");
			}
		}
		/**
		 * Columns of oauthmobiledevicesdetails; its URI class has only a collection path that ends
		 * at OAuthMobileDevicesDetails.
		 */
		public enum OAUTHMOBILEDEVICESDETAILS{
			APP_CLIENT_ID,
			PROJECT_ID,
			AUDIENCE_GROUP_ID,
			AUDIENCE_ID;
			public String column(){
				return name();
			}
			public static String table(){
				return "oauthmobiledevicesdetails";
			}
			public static String sqlname(){
				return RESTUtil.checkROTable("accounts","oauthmobiledevicesdetails","IAMOAuthMobileDevicesDetails");
			}
		}
		/**
		 * Columns of oauthclient, the largest set here; CLIENT_ID matches the client_id segment
		 * that appears in every path below OAuthClient.
		 */
		public enum OAUTHCLIENT{
			CLIENT_NAME,
			CLIENT_ID,
			CLIENT_SECRET,
			CLIENT_ZID,
			CLIENT_DOMAIN,
			ZID,
			ZID_TYPE,
			STATUS,
			CLIENT_TYPE,
			IS_RESTRICTED,
			HOME_PAGE_URL,
			CREATED_BY,
			DESCRIPTION,
			CREATED_TIME,
			MODIFIED_TIME,
			PRIMARY_DC,
			LAST_PRIMARY_SYNC_TIME;
			public String column(){
				return name();
			}
			public static String table(){
				return "oauthclient";
			}
			public static String sqlname(){
				return RESTUtil.checkROTable("accounts","oauthclient","IAMOAuthClient");
			}
		}
		/**
		 * Scopes held by a refresh token; SCOPE_ID matches the last id of
		 * OAuthRefreshTokenScopesURI.
		 */
		public enum OAUTHREFRESHTOKENSCOPES{
			SCOPE_ID,
			ALLOWED_OPERATIONS,
			CREATED_TIME;
			public String column(){
				return name();
			}
			public static String table(){
				return "oauthrefreshtokenscopes";
			}
			public static String sqlname(){
				return RESTUtil.checkROTable("accounts","oauthrefreshtokenscopes","IAMOAuthRefreshTokenScopes");
			}
		}
		/**
		 * Columns of authtokendeletion; ISC_TICKET matches the isc_ticket id of
		 * AuthTokenDeletionURI.
		 */
		public enum AUTHTOKENDELETION{
			ISC_TICKET,
			EXPIRY_TIME;
			public String column(){
				return name();
			}
			public static String table(){
				return "authtokendeletion";
			}
			public static String sqlname(){
				return RESTUtil.checkROTable("accounts","authtokendeletion","IAMAuthTokenDeletion");
			}
		}
		/**
		 * Scopes held by a grant token; SCOPE_ID matches the last id of OAuthGrantTokenScopesURI.
		 */
		public enum OAUTHGRANTTOKENSCOPES{
			SCOPE_ID,
			ALLOWED_OPERATIONS,
			CREATED_TIME;
			public String column(){
				return name();
			}
			public static String table(){
				return "oauthgranttokenscopes";
			}
			public static String sqlname(){
				return RESTUtil.checkROTable("accounts","oauthgranttokenscopes","IAMOAuthGrantTokenScopes");
			}
		}
		/**
		 * The only org info enum that adds ORG_TYPE to ZID, ZIDTYPE, SERVICE_NAME and
		 * CREATED_TIME.
		 */
		public enum OAUTHACCESSTOKENORGINFO{
			ZID,
			ZIDTYPE,
			SERVICE_NAME,
			CREATED_TIME,
			ORG_TYPE;
			public String column(){
				return name();
			}
			public static String table(){
				return "oauthaccesstokenorginfo";
			}
		public static String sqlname(){
				return RESTUtil.checkROTable("accounts","oauthaccesstokenorginfo","IAMOAuthAccessTokenOrgInfo");
			}
		}
		/**
		 * Columns of oauthmobileappname; OAuthMobileAppNameURI passes its id as mobile_app_name,
		 * the same name as MOBILE_APP_NAME.
		 */
		public enum OAUTHMOBILEAPPNAME{
			MOBILE_APP_NAME,
			APP_LOGO,
			DESCRIPTION,
			APP_TYPE,
			DISPLAY_NAME,
			UNIQUE_ID;
			public String column(){
				return name();
			}
			public static String table(){
				return "oauthmobileappname";
			}
			public static String sqlname(){
				return RESTUtil.checkROTable("accounts","oauthmobileappname","IAMOAuthMobileAppName");
			}
		}
		/**
		 * Columns of oauthmobileuserdeviceclients; USER_ZUID matches the user_zuid id of
		 * OAuthMobileUserDeviceClientsURI.
		 */
		public enum OAUTHMOBILEUSERDEVICECLIENTS{
			CLIENT_ZID,
			USER_ZUID,
			REFRESH_TOKEN,
			SSOKIT_VERSION,
			APP_VERSION;
			public String column(){
				return name();
			}
			public static String table(){
				return "oauthmobileuserdeviceclients";
			}
			public static String sqlname(){
				return RESTUtil.checkROTable("accounts","oauthmobileuserdeviceclients","IAMOAuthMobileUserDeviceClients");
			}
		}
		/**
		 * Columns of oauthrefreshtoken; REFRESH_TOKEN matches the refresh_token segment shared by
		 * the refresh token, scopes, org info, key and internal token URIs.
		 */
		public enum OAUTHREFRESHTOKEN{
			USER_ZID,
			ZID_TYPE,
			REFRESH_TOKEN,
			CREATED_TIME,
			MODIFIED_TIME,
			DEVICE_NAME,
			IS_ACTIVE,
			IP_AUDIT_INFO,
			ORG_TYPE,
			OAUTH_REFRESH_TOKEN_AUTO_ID;
			public String column(){
				return name();
			}
			public static String table(){
				return "oauthrefreshtoken";
			}
			public static String sqlname(){
				return RESTUtil.checkROTable("accounts","oauthrefreshtoken","IAMOAuthRefreshToken");
			}
		}
		/**
		 * Columns of oauthrefreshtokenkey; KEY_NAME matches the key_name id of
		 * OAuthRefreshTokenKeyURI.
		 */
		public enum OAUTHREFRESHTOKENKEY{
			KEY_NAME,
			KEY_VALUE,
			CREATED_TIME;
			public String column(){
				return name();
			}
			public static String table(){
				return "oauthrefreshtokenkey";
			}
			public static String sqlname(){
				return RESTUtil.checkROTable("accounts","oauthrefreshtokenkey","IAMOAuthRefreshTokenKey");
			}
		}
		/**
		 * Org info of a refresh token; ZID matches the zid id that ends
		 * OAuthRefreshTokenOrgInfoURI's item path.
		 */
		public enum OAUTHREFRESHTOKENORGINFO{
			ZID,
			ZIDTYPE,
			SERVICE_NAME,
			CREATED_TIME;
			public String column(){
				return name();
			}
			public static String table(){
				return "oauthrefreshtokenorginfo";
			}
			public static String sqlname(){
				return RESTUtil.checkROTable("accounts","oauthrefreshtokenorginfo","IAMOAuthRefreshTokenOrgInfo");
			}
		}
		/**
		 * Org info of a device token; the same columns as OAUTHREFRESHTOKENORGINFO in a separate
		 * table.
		 */
		public enum OAUTHDEVICETOKENORGINFO{
			ZID,
			ZIDTYPE,
			SERVICE_NAME,
			CREATED_TIME;
			public String column(){
				return name();
			}
			public static String table(){
				return "oauthdevicetokenorginfo";
			}
		public static String sqlname(){
				return RESTUtil.checkROTable("accounts","oauthdevicetokenorginfo","IAMOAuthDeviceTokenOrgInfo");
			}
		}
		/**
		 * Columns of oauthopenid; OAuthOpenIdURI ends its item path with zid, not with OPEN_ID.
		 */
		public enum OAUTHOPENID{
			OPEN_ID,
			ZID,
			CREATED_TIME;
			public String column(){
				return name();
			}
			public static String table(){
				return "oauthopenid";
			}
			public static String sqlname(){
				return RESTUtil.checkROTable("accounts","oauthopenid","IAMOAuthOpenId");
			}
		}
		/**
		 * Columns of oauthdcdigest; DIGEST matches the digest id of OAuthDCDigestURI.
		 */
		public enum OAUTHDCDIGEST{
			DIGEST,
			LOCATION,
			VALID_UPTO,
			IS_VALIDATED;
			public String column(){
				return name();
			}
			public static String table(){
				return "oauthdcdigest";
			}
			public static String sqlname(){
				return RESTUtil.checkROTable("accounts","oauthdcdigest","IAMOAuthDcDigest");
			}
		}
		/**
		 * Scopes held by an access token; SCOPE_ID matches the last id of
		 * OAuthAccessTokenScopesURI.
		 */
		public enum OAUTHACCESSTOKENSCOPES{
			SCOPE_ID,
			ALLOWED_OPERATIONS,
			CREATED_TIME;
			public String column(){
				return name();
			}
			public static String table(){
				return "oauthaccesstokenscopes";
			}
		public static String sqlname(){
				return RESTUtil.checkROTable("accounts","oauthaccesstokenscopes","IAMOAuthAccessTokenScopes");
			}
		}
		/**
		 * Columns of oauthappgroup; OAUTH_APP_GROUP_ID matches the oauth_app_group_id segment that
		 * starts every app-group path.
		 */
		public enum OAUTHAPPGROUP{
			OAUTH_APP_GROUP_ID,
			OAUTH_APP_GROUP_NAME,
			DESCRIPTION,
			CREATED_TIME,
			MODIFIED_TIME,
			ORG_TYPE;
			public String column(){
				return name();
			}
			public static String table(){
				return "oauthappgroup";
			}
			public static String sqlname(){
				return RESTUtil.checkROTable("accounts","oauthappgroup","IAMOAuthAppGroup");
			}
		}
		/**
		 * Columns of oauthapitoken; API_KEY matches the api_key id used by OAuthApiTokenURI and
		 * its child paths.
		 */
		public enum OAUTHAPITOKEN{
			ZID,
			ZID_TYPE,
			API_KEY,
			DESCRIPTION,
			IS_ACTIVE,
			CREATED_TIME;
			public String column(){
				return name();
			}
			public static String table(){
				return "oauthapitoken";
			}
			public static String sqlname(){
				return RESTUtil.checkROTable("accounts","oauthapitoken","IAMOAuthApiToken");
			}
		}
		/**
		 * Scopes held by a device token; SCOPE_ID matches the last id of
		 * OAuthDeviceTokenScopesURI.
		 */
		public enum OAUTHDEVICETOKENSCOPES{
			SCOPE_ID,
			ALLOWED_OPERATIONS,
			CREATED_TIME;
			public String column(){
				return name();
			}
			public static String table(){
				return "oauthdevicetokenscopes";
			}
		public static String sqlname(){
				return RESTUtil.checkROTable("accounts","oauthdevicetokenscopes","IAMOAuthDeviceTokenScopes");
			}
		}
			/**
		 * Columns of the oauthclientusageinfo table, the same as the fields of OAuthResourceProto.OAuthClientUsageInfo.
		 */
		public enum OAUTHCLIENTUSAGEINFO
		{
			/**
			 * CLIENT_ZID matches the client_zid id of OAuthClientUsageInfoURI, which also starts
			 * OAuthTokenUsageInfoURI's path.
			 */
			CLIENT_ZID,
			LAST_ACTIVITY_TIMESTAMP;

			/**
			 * this.name() returns the same string as name() in the other enums, so the column is
			 * the constant's spelling.
			 */
			public String column()
			{
				return this.name();
			}

			public static String table()
			{
				return "oauthclientusageinfo";
			}

			public static String sqlname()
			{
				// Same pattern as the other enums; the IAM-prefixed third argument is
				// IAMOAuthClientUsageInfo.
				return RESTUtil.checkROTable("accounts", "oauthclientusageinfo", "IAMOAuthClientUsageInfo");
			}
		}

		/**
		 * Columns of the oauthtokenusageinfo table, the same as the fields of OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo.
		 */
		public enum OAUTHTOKENUSAGEINFO
		{
			/**
			 * REFRESH_TOKEN_REF_ID matches the refresh_token_ref_id id of OAuthTokenUsageInfoURI,
			 * nested under one client usage row.
			 */
			REFRESH_TOKEN_REF_ID,
			LAST_ACTIVITY_TIMESTAMP;

			public String column()
			{
				return this.name();
			}

			public static String table()
			{
				return "oauthtokenusageinfo";
			}

			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "oauthtokenusageinfo", "IAMOAuthTokenUsageInfo");
			}
		}

		/**
		 * Columns of the oauthclientversion table, the same as the fields of OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientVersion.
		 */
		public enum OAUTHCLIENTVERSION
		{
			/**
			 * VERSION_ID matches the version_id id of OAuthClientVersionURI and of
			 * getOAuthClientVersionScopesURI.
			 */
			VERSION_ID,
			IS_ENABLED;

			public String column()
			{
				return this.name();
			}

			public static String table()
			{
				return "oauthclientversion";
			}

			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "oauthclientversion", "IAMOAuthClientVersion");
			}
		}

		/**
		 * Columns of the oauthkeypair table, the same as the fields of OAuthResourceProto.OAuthAppGroup.OAuthKeyPair.
		 */
		public enum OAUTHKEYPAIR
		{
			/**
			 * Columns of oauthkeypair; KEY_ID matches the key_id id of OAuthKeyPairURI, which sits
			 * directly under an app group.
			 */
			KEY_TYPE,
			EXPIRY_TIME,
			PRIVATE_KEY,
			PUBLIC_KEY,
			USE,
			KEY_ID,
			ALGORITHM,
			CREATED_TIME;

			public String column()
			{
				return this.name();
			}

			public static String table()
			{
				return "oauthkeypair";
			}

			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "oauthkeypair", "IAMOAuthKeyPair");
			}
		}

		/**
		 * Columns of the oauthmobileappverificationkeys table, the same as the fields of OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileAppVerificationKeys.
		 */
		public enum OAUTHMOBILEAPPVERIFICATIONKEYS
		{
			/**
			 * Two columns, KEYS and STORE_ID, for the oauthmobileappverificationkeys table.
			 */
			KEYS,
			STORE_ID;

			public String column()
			{
				return this.name();
			}

			public static String table()
			{
				return "oauthmobileappverificationkeys";
			}

			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "oauthmobileappverificationkeys", "IAMOAuthMobileAppVerificationKeys");
			}
		}
}

	// Item path of one app group: the segments are OAuthAppGroup and the given id, so id 7 gives
	// OAuthAppGroup/7.
	public static OAuthAppGroupURI getOAuthAppGroupURI(Object oauth_app_group_id){
		return new OAuthAppGroupURI(oauth_app_group_id);
	}
	// Collection path holding only the OAuthAppGroup segment, the form used for GETS and paging
	// through next and previous.
	public static OAuthAppGroupURI getOAuthAppGroupURI(){
		return new OAuthAppGroupURI();
	}
    // Root of the app-group tree. Every client, token and key-pair path below begins with the same
    // OAuthAppGroup/<id> prefix, and each constructor passes the service name "accounts" to the
    // base URI.
    public static class OAuthAppGroupURI extends URI
    {
        /**
         * Package-private, so outside code goes through getOAuthAppGroupURI; the id is an Object
         * and is handed unchanged to combine.
         */
        OAuthAppGroupURI(Object oauth_app_group_id)
        {
            super("accounts", combine('/',new Object[]{"OAuthAppGroup",oauth_app_group_id})) ;
        }

        OAuthAppGroupURI()
        {
            super("accounts", combine('/',new Object[]{"OAuthAppGroup"})) ;
        }

        /**
         * Rewraps a base URI, such as one a write verb returns. It keeps the unique resource name,
         * query string and representation but not the auth header, which is why POST, PUT and
         * POSTONPUT set the header again.
         */
        OAuthAppGroupURI(URI uri)
        {
            super("accounts", uri.getUniqueResourceName());
            // The cast picks the QueryString overload, which calls toString and reparses the text
            // into an OAuthAppGroupURIQueryString bound to this new object; the override runs even
            // though the constructor has not finished.
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }

        /**
         * Returns this with the narrowed type so calls can chain, e.g.
         * getOAuthAppGroupURI(id).setAuthHeader(h).GET().
         */
        public OAuthAppGroupURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        /**
         * Downcasts the base result; if the base returns another message type, the cast throws
         * ClassCastException instead of handing back the wrong object.
         */
        @Override
        public OAuthResourceProto.OAuthAppGroup GET()throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup)super.GET();
        }

        /**
         * The array cast needs the base to have created an OAuthAppGroup[] at run time; an
         * Object[] that merely holds groups would fail the cast.
         */
        @Override
        public OAuthResourceProto.OAuthAppGroup[] GETS()throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup[])super.GETS();
        }

        /**
         * Typed next page after GETS; which rows come back depends on the limit set on the query
         * string and on paging state kept by the base URI.
         */
        @Override
        public OAuthResourceProto.OAuthAppGroup[] next()throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup[])super.next();
        }

        /**
         * Typed previous page, with the same array-type requirement as GETS.
         */
        @Override
        public OAuthResourceProto.OAuthAppGroup[] previous()throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup[])super.previous();
        }

        /**
         * Sends m, wraps the returned URI in this class and copies this handle's auth header, so a
         * follow-up GET on the result uses the same credentials.
         */
        public OAuthAppGroupURI POST(OAuthResourceProto.OAuthAppGroup m)throws ResourceException
        {
            URI uri = super.POST(m);
            return new OAuthAppGroupURI(uri).setAuthHeader(this.getAuthHeader());
        }

        /**
         * Same wrapping as POST; the returned handle points at whatever resource name the base PUT
         * reports.
         */
        public OAuthAppGroupURI PUT(OAuthResourceProto.OAuthAppGroup m)throws ResourceException
        {
            URI uri = super.PUT(m);
            return new OAuthAppGroupURI(uri).setAuthHeader(this.getAuthHeader());
        }

        /**
         * Same wrapping as POST and PUT, so the returned handle is typed and carries the caller's
         * auth header.
         */
        public OAuthAppGroupURI POSTONPUT(OAuthResourceProto.OAuthAppGroup m)throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new OAuthAppGroupURI(uri).setAuthHeader(this.getAuthHeader());
        }

        /**
         * Posts and returns the stored message instead of a URI, with the same ClassCastException
         * rule as GET.
         */
        public OAuthResourceProto.OAuthAppGroup POSTnGET(OAuthResourceProto.OAuthAppGroup m)throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup)super.POSTnGET(m);
        }

        /**
         * Parses the raw text into a typed query string owned by this URI, then stores it through
         * the typed overload below.
         */
        public OAuthAppGroupURI setQueryString(String queryStr)
        {
            return setQueryString(new OAuthAppGroupURIQueryString(this,queryStr));
        }

        /**
         * Going through toString lets a QueryString made for another URI be rebound to this one;
         * only what survives in its text form carries over.
         */
        public OAuthAppGroupURI setQueryString(QueryString qs)
        {
            return setQueryString(qs.toString());
        }

        /**
         * Calls super, because this.setQueryString(qs) would resolve to this same overload and
         * recurse without end.
         */
        public OAuthAppGroupURI setQueryString(OAuthAppGroupURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        /**
         * Attaches an empty typed query string on first call, so chains such as
         * getQueryString().setLimit(0, 50).build() have an object to work on. The downcast relies
         * on the setters above always storing the typed subclass.
         */
        public OAuthAppGroupURIQueryString getQueryString()
        {
            if(!hasQueryString()) {
                setQueryString(new OAuthAppGroupURIQueryString(this));
            }
            return (OAuthAppGroupURIQueryString) super.getQueryString();
        }

        /**
         * Builds a base URI from a self URL using this handle's REST context and switched remote
         * context, then wraps it. Unlike POST, it does not copy the auth header, so set one before
         * calling a verb.
         */
        public OAuthAppGroupURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
            return new OAuthAppGroupURI(uri);
        }

        /**
         * An inner class rather than a static one, so each instance belongs to an enclosing
         * OAuthAppGroupURI; the uri field records which URI build should attach it to.
         */
        public class OAuthAppGroupURIQueryString extends QueryString
        {
            /**
             * Null until a constructor runs; both constructors set it before build can dereference
             * it.
             */
            OAuthAppGroupURI uri = null;

            public OAuthAppGroupURIQueryString(OAuthAppGroupURI uri)
            {
                super(uri);
                this.uri=uri;
            }

            public OAuthAppGroupURIQueryString(OAuthAppGroupURI uri,String queryStr)
            {
                super(uri,queryStr);
                this.uri=uri;
            }

            /**
             * Returns this typed object so setLimit and setCriteria can be chained before build;
             * how startIndex and noOfResults are interpreted is up to the base QueryString.
             */
            public OAuthAppGroupURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex,noOfResults);
                return this;
            }

            /**
             * Same chaining as setLimit; the criteria object goes to the base class as given.
             */
            public OAuthAppGroupURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            /**
             * Stores this query string on its URI and returns that URI, closing a chain such as
             * getQueryString().setCriteria(c).build().GETS().
             */
            public OAuthAppGroupURI build()
            {
                return this.uri.setQueryString(this);
            }
        }
    }

    // Item path with six segments: OAuthAppGroup, group id, OAuthClient, client id,
    // OAuthGrantToken, grant token. For example ("g1", "c9", "t5") gives
    // OAuthAppGroup/g1/OAuthClient/c9/OAuthGrantToken/t5.
    public static OAuthGrantTokenURI getOAuthGrantTokenURI(Object oauth_app_group_id,Object client_id,Object grant_token)
    {
        return new OAuthGrantTokenURI(oauth_app_group_id,client_id,grant_token);
    }

    // Collection form ending at OAuthGrantToken; both parent ids are still needed because they sit
    // between fixed segment names.
    public static OAuthGrantTokenURI getOAuthGrantTokenURI(Object oauth_app_group_id,Object client_id)
    {
        return new OAuthGrantTokenURI(oauth_app_group_id,client_id);
    }

    // Grant tokens of one client, typed to OAuthGrantToken; the grant token scopes and org info
    // URIs extend this path by two more segments.
    public static class OAuthGrantTokenURI extends URI
    {
        OAuthGrantTokenURI(Object oauth_app_group_id,Object client_id,Object grant_token)
        {
            super("accounts", combine('/',new Object[]{"OAuthAppGroup",oauth_app_group_id,"OAuthClient",client_id,"OAuthGrantToken",grant_token})) ;
        }

        OAuthGrantTokenURI(Object oauth_app_group_id,Object client_id)
        {
            super("accounts", combine('/',new Object[]{"OAuthAppGroup",oauth_app_group_id,"OAuthClient",client_id,"OAuthGrantToken"})) ;
        }

        /**
         * Used by the write verbs and getInstance; the source's resource name, query string and
         * representation move across, while the auth header stays unset until setAuthHeader.
         */
        OAuthGrantTokenURI(URI uri)
        {
            super("accounts", uri.getUniqueResourceName());
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }

        public OAuthGrantTokenURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        /**
         * GET on an item path, narrowed to OAuthGrantToken; a different runtime type surfaces as
         * ClassCastException.
         */
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken GET()throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken)super.GET();
        }

        /**
         * GETS on the collection path; the cast succeeds only when the base built an
         * OAuthGrantToken[] array.
         */
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken[] GETS()throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken[])super.GETS();
        }

        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken[] next()throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken[])super.next();
        }

        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken[] previous()throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken[])super.previous();
        }

        /**
         * Wraps the result of the base POST and copies the auth header, so the new handle is ready
         * for a follow-up call with the same credentials.
         */
        public OAuthGrantTokenURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken m)throws ResourceException
        {
            URI uri = super.POST(m);
            return new OAuthGrantTokenURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public OAuthGrantTokenURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken m)throws ResourceException
        {
            URI uri = super.PUT(m);
            return new OAuthGrantTokenURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public OAuthGrantTokenURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken m)throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new OAuthGrantTokenURI(uri).setAuthHeader(this.getAuthHeader());
        }

        /**
         * One round trip that returns the stored grant token rather than its location.
         */
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken m)throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken)super.POSTnGET(m);
        }

        public OAuthGrantTokenURI setQueryString(String queryStr)
        {
            return setQueryString(new OAuthGrantTokenURIQueryString(this,queryStr));
        }

        /**
         * Rebinds a foreign query string by reparsing its text into an
         * OAuthGrantTokenURIQueryString owned by this URI.
         */
        public OAuthGrantTokenURI setQueryString(QueryString qs)
        {
            return setQueryString(qs.toString());
        }

        /**
         * super is needed here; a plain call with the typed argument would select this method
         * again and recurse.
         */
        public OAuthGrantTokenURI setQueryString(OAuthGrantTokenURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        /**
         * Lazily attaches an empty typed query string, so a caller can always chain setLimit or
         * setCriteria from here.
         */
        public OAuthGrantTokenURIQueryString getQueryString()
        {
            if(!hasQueryString()) {
                setQueryString(new OAuthGrantTokenURIQueryString(this));
            }
            return (OAuthGrantTokenURIQueryString) super.getQueryString();
        }

        /**
         * Wraps a self URL with this handle's REST and switched remote contexts; set the auth
         * header again on the result.
         */
        public OAuthGrantTokenURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
            return new OAuthGrantTokenURI(uri);
        }

        /**
         * Typed query string tied to one OAuthGrantTokenURI; its setters return the typed object
         * and build returns the URI, so one expression can configure and send a query.
         */
        public class OAuthGrantTokenURIQueryString extends QueryString
        {
            OAuthGrantTokenURI uri = null;

            public OAuthGrantTokenURIQueryString(OAuthGrantTokenURI uri)
            {
                super(uri);
                this.uri=uri;
            }

            public OAuthGrantTokenURIQueryString(OAuthGrantTokenURI uri,String queryStr)
            {
                super(uri,queryStr);
                this.uri=uri;
            }

            public OAuthGrantTokenURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex,noOfResults);
                return this;
            }

            public OAuthGrantTokenURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            /**
             * Attaches this query string to its URI and hands that URI back, e.g.
             * getQueryString().setLimit(0, 20).build().GETS().
             */
            public OAuthGrantTokenURI build()
            {
                return this.uri.setQueryString(this);
            }
        }
    }

    // Item path with eight segments ending in OAuthGrantTokenScopes and the scope id. For example
    // ("g1", "c9", "t5", "s2") gives
    // OAuthAppGroup/g1/OAuthClient/c9/OAuthGrantToken/t5/OAuthGrantTokenScopes/s2.
    public static OAuthGrantTokenScopesURI getOAuthGrantTokenScopesURI(Object oauth_app_group_id,Object client_id,Object grant_token,Object scope_id)
    {
        return new OAuthGrantTokenScopesURI(oauth_app_group_id,client_id,grant_token,scope_id);
    }

    // Collection of the scopes held by one grant token; the grant token id is the last variable
    // segment.
    public static OAuthGrantTokenScopesURI getOAuthGrantTokenScopesURI(Object oauth_app_group_id,Object client_id,Object grant_token)
    {
        return new OAuthGrantTokenScopesURI(oauth_app_group_id,client_id,grant_token);
    }

    // Scopes attached to a grant token, typed to OAuthGrantToken.OAuthGrantTokenScopes;
    // RESOURCE.OAUTHGRANTTOKENSCOPES lists the matching columns.
    public static class OAuthGrantTokenScopesURI extends URI
    {
        OAuthGrantTokenScopesURI(Object oauth_app_group_id,Object client_id,Object grant_token,Object scope_id)
        {
            super("accounts", combine('/',new Object[]{"OAuthAppGroup",oauth_app_group_id,"OAuthClient",client_id,"OAuthGrantToken",grant_token,"OAuthGrantTokenScopes",scope_id})) ;
        }

        OAuthGrantTokenScopesURI(Object oauth_app_group_id,Object client_id,Object grant_token)
        {
            super("accounts", combine('/',new Object[]{"OAuthAppGroup",oauth_app_group_id,"OAuthClient",client_id,"OAuthGrantToken",grant_token,"OAuthGrantTokenScopes"})) ;
        }

        /**
         * Rewraps a base URI, carrying the name, query string and representation but not the auth
         * header.
         */
        OAuthGrantTokenScopesURI(URI uri)
        {
            super("accounts", uri.getUniqueResourceName());
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }

        public OAuthGrantTokenScopesURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        /**
         * Narrowed to OAuthGrantTokenScopes; meant for the four-argument item path.
         */
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes GET()throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes)super.GET();
        }

        /**
         * The cast requires a runtime OAuthGrantTokenScopes[] from the base GETS.
         */
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes[] GETS()throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes[])super.GETS();
        }

        /**
         * Next page of scopes after GETS, typed the same way; page size comes from the query
         * string's limit.
         */
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes[] next()throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes[])super.next();
        }

        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes[] previous()throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes[])super.previous();
        }

        /**
         * Rewraps the POST result in this class and reattaches the current auth header.
         */
        public OAuthGrantTokenScopesURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes m)throws ResourceException
        {
            URI uri = super.POST(m);
            return new OAuthGrantTokenScopesURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public OAuthGrantTokenScopesURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes m)throws ResourceException
        {
            URI uri = super.PUT(m);
            return new OAuthGrantTokenScopesURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public OAuthGrantTokenScopesURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes m)throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new OAuthGrantTokenScopesURI(uri).setAuthHeader(this.getAuthHeader());
        }

        /**
         * Returns the created scope row itself instead of its URI.
         */
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes m)throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes)super.POSTnGET(m);
        }

        public OAuthGrantTokenScopesURI setQueryString(String queryStr)
        {
            return setQueryString(new OAuthGrantTokenScopesURIQueryString(this,queryStr));
        }

        /**
         * Converts any QueryString to text and reparses it as this class's typed query string.
         */
        public OAuthGrantTokenScopesURI setQueryString(QueryString qs)
        {
            return setQueryString(qs.toString());
        }

        /**
         * Stores through super; calling the typed overload again from here would loop.
         */
        public OAuthGrantTokenScopesURI setQueryString(OAuthGrantTokenScopesURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        /**
         * Creates and attaches an empty typed query string when none is set yet, so the downcast
         * has a typed object to find.
         */
        public OAuthGrantTokenScopesURIQueryString getQueryString()
        {
            if(!hasQueryString()) {
                setQueryString(new OAuthGrantTokenScopesURIQueryString(this));
            }
            return (OAuthGrantTokenScopesURIQueryString) super.getQueryString();
        }

        /**
         * Wraps a self URL in this class; the auth header is not carried over.
         */
        public OAuthGrantTokenScopesURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
            return new OAuthGrantTokenScopesURI(uri);
        }

        /**
         * Query string builder for scope listings; build returns the owning
         * OAuthGrantTokenScopesURI.
         */
        public class OAuthGrantTokenScopesURIQueryString extends QueryString
        {
            OAuthGrantTokenScopesURI uri = null;

            public OAuthGrantTokenScopesURIQueryString(OAuthGrantTokenScopesURI uri)
            {
                super(uri);
                this.uri=uri;
            }

            public OAuthGrantTokenScopesURIQueryString(OAuthGrantTokenScopesURI uri,String queryStr)
            {
                super(uri,queryStr);
                this.uri=uri;
            }

            public OAuthGrantTokenScopesURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex,noOfResults);
                return this;
            }

            public OAuthGrantTokenScopesURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            /**
             * Attaches the built query string and returns the URI, ready for GETS.
             */
            public OAuthGrantTokenScopesURI build()
            {
                return this.uri.setQueryString(this);
            }
        }
    }

    // Item path of one access token under a client, e.g. ("g1", "c9", "a3") gives
    // OAuthAppGroup/g1/OAuthClient/c9/OAuthAccessToken/a3.
    public static OAuthAccessTokenURI getOAuthAccessTokenURI(Object oauth_app_group_id,Object client_id,Object access_token)
    {
        return new OAuthAccessTokenURI(oauth_app_group_id,client_id,access_token);
    }

    // Collection of a client's access tokens, ending at the OAuthAccessToken segment.
    public static OAuthAccessTokenURI getOAuthAccessTokenURI(Object oauth_app_group_id,Object client_id)
    {
        return new OAuthAccessTokenURI(oauth_app_group_id,client_id);
    }

	// Access tokens of one client, typed to OAuthClient.OAuthAccessToken; the access token scopes
	// and org info URIs extend this path.
	public static class OAuthAccessTokenURI extends URI
	{
		OAuthAccessTokenURI(Object oauth_app_group_id, Object client_id, Object access_token)
		{
			super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthAccessToken", access_token}));
		}

		OAuthAccessTokenURI(Object oauth_app_group_id, Object client_id)
		{
			super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthAccessToken"}));
		}

		/**
		 * Copies name, query string and representation from a base URI; the auth header is left
		 * for the caller or the write verb to set.
		 */
		OAuthAccessTokenURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		/**
		 * Covariant override returning this, so the header can be set inside a call chain.
		 */
		@Override
		public OAuthAccessTokenURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * Narrowed to OAuthAccessToken; a mismatched runtime type throws ClassCastException here.
		 */
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken GET() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken) super.GET();
		}

		/**
		 * Narrowed array; it works only if the base produced an OAuthAccessToken[] instance.
		 */
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken[] GETS() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken[]) super.GETS();
		}

		/**
		 * Typed next page following GETS.
		 */
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken[] next() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken[]) super.next();
		}

		/**
		 * Typed previous page, mirroring next.
		 */
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken[] previous() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken[]) super.previous();
		}

		/**
		 * POST, then wrap the returned URI and copy this handle's auth header onto it.
		 */
		public OAuthAccessTokenURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new OAuthAccessTokenURI(uri).setAuthHeader(getAuthHeader());
		}

		public OAuthAccessTokenURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new OAuthAccessTokenURI(uri).setAuthHeader(getAuthHeader());
		}

		public OAuthAccessTokenURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new OAuthAccessTokenURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * Posts and returns the stored access token message.
		 */
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken m) throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken) super.POSTnGET(m);
		}

		/**
		 * Text form: parsed into an OAuthAccessTokenURIQueryString bound to this URI.
		 */
		@Override
		public OAuthAccessTokenURI setQueryString(String queryStr)
		{
			return setQueryString(new OAuthAccessTokenURIQueryString(this, queryStr));
		}
		
		/**
		 * Routes through toString so that any QueryString is rebuilt as the typed subclass before
		 * it is stored.
		 */
		@Override
		public OAuthAccessTokenURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		/**
		 * super avoids re-selecting this overload, which would recurse forever.
		 */
		public OAuthAccessTokenURI setQueryString(OAuthAccessTokenURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Creates the typed query string on demand; later calls return the same stored object.
		 */
		@Override
		public OAuthAccessTokenURIQueryString getQueryString()
		{
			if (! hasQueryString())
			{
				setQueryString(new OAuthAccessTokenURIQueryString(this));
			}
			return (OAuthAccessTokenURIQueryString) super.getQueryString();
		}

		/**
		 * New typed handle from a self URL, built with this handle's contexts and without its auth
		 * header.
		 */
		public OAuthAccessTokenURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new OAuthAccessTokenURI(uri);
		}
		
		
		/**
		 * Typed builder for access token queries, owned by one OAuthAccessTokenURI.
		 */
		public class OAuthAccessTokenURIQueryString extends QueryString
		{
			/**
			 * Set by both constructors; build depends on it being non-null.
			 */
			OAuthAccessTokenURI uri = null;
	
			public OAuthAccessTokenURIQueryString(OAuthAccessTokenURI uri)
			{
				super(uri);
				this.uri = uri;
			}
	
			public OAuthAccessTokenURIQueryString(OAuthAccessTokenURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
	
			@Override
			public OAuthAccessTokenURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
	
			@Override
			public OAuthAccessTokenURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
	
			/**
			 * Stores this query on its URI and returns the URI for the verb call.
			 */
			@Override
			public OAuthAccessTokenURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}


	/**
	 * This method gives the instance of the URI for the following resource path
	 * 
	 * OAuthAppGroup/<oauth_app_group_id>/OAuthClient/<client_id>/OAuthClientProperties/<prop_name>
	 * 
	 * @see OAuthClientPropertiesURI
	 * @param oauth_app_group_id Identifier of OAuth App Group
	 * @param client_id Identifier of OAuth Client
	 * @param prop_name Name of OAuth Client Property
	 * @return OAuthClientPropertiesURI
	 */
	public static OAuthClientPropertiesURI getOAuthClientPropertiesURI(Object oauth_app_group_id, Object client_id, Object prop_name)
	{
		return new OAuthClientPropertiesURI(oauth_app_group_id, client_id, prop_name);
	}

	/**
	 * This method gives the instance of the URI for the following resource path
	 * 
	 * OAuthAppGroup/<oauth_app_group_id>/OAuthClient/<client_id>/OAuthClientProperties
	 * 
	 * @see OAuthClientPropertiesURI
	 * @param oauth_app_group_id Identifier of OAuth App Group
	 * @param client_id Identifier of OAuth Client
	 * @return OAuthClientPropertiesURI
	 */
	public static OAuthClientPropertiesURI getOAuthClientPropertiesURI(Object oauth_app_group_id, Object client_id)
	{
		return new OAuthClientPropertiesURI(oauth_app_group_id, client_id);
	}


	// Properties of one client, typed to OAuthClient.OAuthClientProperties; the item path ends
	// with a prop_name segment.
	public static class OAuthClientPropertiesURI extends URI
	{
		/**
		 * The property name is a path segment here, e.g. ("g1", "c9", "logo") gives
		 * OAuthAppGroup/g1/OAuthClient/c9/OAuthClientProperties/logo.
		 */
		OAuthClientPropertiesURI(Object oauth_app_group_id, Object client_id, Object prop_name)
		{
			super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthClientProperties", prop_name}));
		}

		/**
		 * Collection form ending at OAuthClientProperties, used to list every property of one
		 * client.
		 */
		OAuthClientPropertiesURI(Object oauth_app_group_id, Object client_id)
		{
			super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthClientProperties"}));
		}

		/**
		 * Rewraps a base URI; the auth header must be supplied again afterwards.
		 */
		OAuthClientPropertiesURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public OAuthClientPropertiesURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * Narrowed to OAuthClientProperties, with ClassCastException on a type mismatch.
		 */
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties GET() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties) super.GET();
		}

		/**
		 * The array cast depends on the base creating an OAuthClientProperties[].
		 */
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties[] GETS() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties[]) super.GETS();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties[] next() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties[]) super.next();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties[] previous() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties[]) super.previous();
		}

		/**
		 * Wraps the POST result and reattaches the caller's auth header.
		 */
		public OAuthClientPropertiesURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new OAuthClientPropertiesURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * Same as POST for PUT: the result is typed and keeps the current auth header.
		 */
		public OAuthClientPropertiesURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new OAuthClientPropertiesURI(uri).setAuthHeader(getAuthHeader());
		}

		public OAuthClientPropertiesURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new OAuthClientPropertiesURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * Returns the stored property message instead of its URI.
		 */
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties m) throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties) super.POSTnGET(m);
		}

		@Override
		public OAuthClientPropertiesURI setQueryString(String queryStr)
		{
			return setQueryString(new OAuthClientPropertiesURIQueryString(this, queryStr));
		}
		
		/**
		 * Rebuilds any QueryString from its text as this class's typed query string.
		 */
		@Override
		public OAuthClientPropertiesURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		/**
		 * Stores through super to avoid recursing into this overload.
		 */
		public OAuthClientPropertiesURI setQueryString(OAuthClientPropertiesURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * On first use, creates and attaches an empty typed query string, then returns the stored
		 * one.
		 */
		@Override
		public OAuthClientPropertiesURIQueryString getQueryString()
		{
			if (! hasQueryString())
			{
				setQueryString(new OAuthClientPropertiesURIQueryString(this));
			}
			return (OAuthClientPropertiesURIQueryString) super.getQueryString();
		}

		/**
		 * Typed handle for a self URL; the auth header is not copied.
		 */
		public OAuthClientPropertiesURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new OAuthClientPropertiesURI(uri);
		}
		
		
		/**
		 * Query builder bound to one OAuthClientPropertiesURI; build hands the URI back.
		 */
		public class OAuthClientPropertiesURIQueryString extends QueryString
		{
			OAuthClientPropertiesURI uri = null;
	
			public OAuthClientPropertiesURIQueryString(OAuthClientPropertiesURI uri)
			{
				super(uri);
				this.uri = uri;
			}
	
			public OAuthClientPropertiesURIQueryString(OAuthClientPropertiesURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
	
			@Override
			public OAuthClientPropertiesURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
	
			@Override
			public OAuthClientPropertiesURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
	
			/**
			 * Attaches this query to its URI and returns the URI.
			 */
			@Override
			public OAuthClientPropertiesURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}


	/**
	 * This method gives the instance of the URI for the following resource path
	 * 
	 * OAuthAppGroup/<oauth_app_group_id>/OAuthClient/<client_id>/OAuthClientScopes/<scope_id>
	 * 
	 * @see OAuthClientScopesURI
	 * @param oauth_app_group_id Identifier of OAuth App Group
	 * @param client_id Identifier of OAuth Client
	 * @param scope_id Scope of OAuth Client
	 * @return OAuthClientScopesURI
	 */
	public static OAuthClientScopesURI getOAuthClientScopesURI(Object oauth_app_group_id, Object client_id, Object scope_id)
	{
		return new OAuthClientScopesURI(oauth_app_group_id, client_id, scope_id);
	}

	/**
	 * This method gives the instance of the URI for the following resource path
	 * 
	 * OAuthAppGroup/<oauth_app_group_id>/OAuthClient/<client_id>/OAuthClientScopes
	 * 
	 * @see OAuthClientScopesURI
	 * @param oauth_app_group_id Identifier of OAuth App Group
	 * @param client_id Identifier of OAuth Client
	 * @return OAuthClientScopesURI
	 */
	public static OAuthClientScopesURI getOAuthClientScopesURI(Object oauth_app_group_id, Object client_id)
	{
		return new OAuthClientScopesURI(oauth_app_group_id, client_id);
	}


	// Scopes configured on one client, typed to OAuthClient.OAuthClientScopes;
	// RESOURCE.OAUTHCLIENTSCOPES adds SCOPE_TYPE to the usual scope columns.
	public static class OAuthClientScopesURI extends URI
	{
		OAuthClientScopesURI(Object oauth_app_group_id, Object client_id, Object scope_id)
		{
			super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthClientScopes", scope_id}));
		}

		OAuthClientScopesURI(Object oauth_app_group_id, Object client_id)
		{
			super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthClientScopes"}));
		}

		/**
		 * Rewraps a base URI, keeping name, query string and representation but not the auth
		 * header.
		 */
		OAuthClientScopesURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public OAuthClientScopesURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * Narrowed to OAuthClientScopes; a mismatch throws ClassCastException.
		 */
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes GET() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes) super.GET();
		}

		/**
		 * Typed array for the collection path; it requires an OAuthClientScopes[] at run time.
		 */
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes[] GETS() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes[]) super.GETS();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes[] next() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes[]) super.next();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes[] previous() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes[]) super.previous();
		}

		/**
		 * POST, then return a typed handle carrying the same auth header.
		 */
		public OAuthClientScopesURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new OAuthClientScopesURI(uri).setAuthHeader(getAuthHeader());
		}

		public OAuthClientScopesURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new OAuthClientScopesURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * POSTONPUT with the same wrapping and header copy as POST.
		 */
		public OAuthClientScopesURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new OAuthClientScopesURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * Returns the stored scope row directly.
		 */
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes m) throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes) super.POSTnGET(m);
		}

		@Override
		public OAuthClientScopesURI setQueryString(String queryStr)
		{
			return setQueryString(new OAuthClientScopesURIQueryString(this, queryStr));
		}
		
		/**
		 * Converts a foreign QueryString to text and reparses it as the typed class.
		 */
		@Override
		public OAuthClientScopesURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		/**
		 * Must call super; the typed argument would otherwise bind back to this method.
		 */
		public OAuthClientScopesURI setQueryString(OAuthClientScopesURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Lazily creates the typed query string, so getQueryString never starts a chain from
		 * nothing.
		 */
		@Override
		public OAuthClientScopesURIQueryString getQueryString()
		{
			if (! hasQueryString())
			{
				setQueryString(new OAuthClientScopesURIQueryString(this));
			}
			return (OAuthClientScopesURIQueryString) super.getQueryString();
		}

		/**
		 * Typed handle from a self URL, built with this handle's contexts and without its auth
		 * header.
		 */
		public OAuthClientScopesURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new OAuthClientScopesURI(uri);
		}
		
		
		/**
		 * Query builder owned by one OAuthClientScopesURI.
		 */
		public class OAuthClientScopesURIQueryString extends QueryString
		{
			OAuthClientScopesURI uri = null;
	
			public OAuthClientScopesURIQueryString(OAuthClientScopesURI uri)
			{
				super(uri);
				this.uri = uri;
			}
	
			public OAuthClientScopesURIQueryString(OAuthClientScopesURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
	
			@Override
			public OAuthClientScopesURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
	
			@Override
			public OAuthClientScopesURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
	
			/**
			 * Finishes the chain by storing this query and returning the URI.
			 */
			@Override
			public OAuthClientScopesURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}


	/**
	 * This method gives the instance of the URI for OAuth API token scopes
	 * 
	 * @see OAuthApiTokenScopesURI
	 * @param oauth_app_group_id Identifier of OAuth App Group
	 * @param client_id Identifier of OAuth Client
	 * @param api_key Identifier of API Key
	 * @param scope_id Identifier of OAuth Scope
	 * @return OAuthApiTokenScopesURI
	 */
	public static OAuthApiTokenScopesURI getOAuthApiTokenScopesURI(Object oauth_app_group_id, Object client_id, Object api_key, Object scope_id)
	{
		return new OAuthApiTokenScopesURI(oauth_app_group_id, client_id, api_key, scope_id);
	}

	/**
	 * This method gives the instance of the URI for OAuth API token scopes
	 * 
	 * @see OAuthApiTokenScopesURI
	 * @param oauth_app_group_id Identifier of OAuth App Group
	 * @param client_id Identifier of OAuth Client
	 * @param api_key Identifier of API Key
	 * @return OAuthApiTokenScopesURI
	 */
	public static OAuthApiTokenScopesURI getOAuthApiTokenScopesURI(Object oauth_app_group_id, Object client_id, Object api_key)
	{
		return new OAuthApiTokenScopesURI(oauth_app_group_id, client_id, api_key);
	}

    
    //OAuthApiTokenScopes operations
    
    public static class OAuthApiTokenScopesURI extends URI 
    {
        /**
         * Eight segments ending in OAuthApiTokenScopes and the scope id, e.g. ("g1", "c9", "k4",
         * "s2") gives OAuthAppGroup/g1/OAuthClient/c9/OAuthApiToken/k4/OAuthApiTokenScopes/s2.
         */
        OAuthApiTokenScopesURI(Object oauth_app_group_id,Object client_id,Object api_key,Object scope_id)
        {
            //Construtor implementation for fully qualified URI
            super("accounts", combine('/',new Object[]{"OAuthAppGroup",oauth_app_group_id,"OAuthClient",client_id,"OAuthApiToken",api_key,"OAuthApiTokenScopes",scope_id}));
        }
        
        OAuthApiTokenScopesURI(Object oauth_app_group_id,Object client_id,Object api_key)
        {
            //Construtor implementation for URI
            super("accounts", combine('/',new Object[]{"OAuthAppGroup",oauth_app_group_id,"OAuthClient",client_id,"OAuthApiToken",api_key,"OAuthApiTokenScopes"}));
        }
        
        /**
         * Carries name, query string and representation across from a base URI; the auth header is
         * reattached by the caller.
         */
        OAuthApiTokenScopesURI(URI uri)
        {
            //Casting URI to OAuthApiTokenScopesURI
            super("accounts",uri.getUniqueResourceName());
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
        @Override
        public OAuthApiTokenScopesURI setAuthHeader(AuthHeader authHeader)
        {

            super.setAuthHeader(authHeader);

            return this;

        }
        
        
        /**
         * Narrowed to OAuthApiToken.OAuthApiTokenScopes; the cast fails with ClassCastException on
         * other types.
         */
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes GET() throws ResourceException
        {

            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes)super.GET();

        }
        
        /**
         * The doubled cast acts as a single cast; it succeeds only for a runtime
         * OAuthApiTokenScopes[].
         */
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes[] GETS() throws ResourceException
        {

            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes[])super.GETS();

        }
        
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes[] next() throws ResourceException
        {

            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes[])super.next();

        }

        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes[] previous() throws ResourceException
        {

            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes[])super.previous();

        }
        
        
        /**
         * Wraps the POST result in this class and copies the current auth header.
         */
        public OAuthApiTokenScopesURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes m) throws ResourceException
        {

            URI uri= super.POST(m);

            return new OAuthApiTokenScopesURI(uri).setAuthHeader(this.getAuthHeader());

        }
        
        public OAuthApiTokenScopesURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes m) throws ResourceException
        {

            URI uri= super.PUT(m);

            return new OAuthApiTokenScopesURI(uri).setAuthHeader(this.getAuthHeader());

        }
        
        public OAuthApiTokenScopesURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes m) throws ResourceException
        {

            URI uri= super.POSTONPUT(m);

            return new OAuthApiTokenScopesURI(uri).setAuthHeader(this.getAuthHeader());

        }
        /**
         * Returns the created scope message rather than its URI.
         */
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes m) throws ResourceException
        {

            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes)super.POSTnGET(m);

        }

        
        @Override
        public OAuthApiTokenScopesURI setQueryString(String queryStr)
        {

            return this.setQueryString(new OAuthApiTokenScopesURIQueryString(this, queryStr));

        }
        
        /**
         * Reparses any QueryString from its text into the typed class bound to this URI.
         */
        @Override
        public OAuthApiTokenScopesURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }
        
        /**
         * Stores via super; this.setQueryString(qs) would re-enter this method.
         */
        public OAuthApiTokenScopesURI setQueryString(OAuthApiTokenScopesURIQueryString qs)
        {
            super.setQueryString(qs);

            return this;

        }
        
        /**
         * Ensures a typed query string exists before returning it.
         */
        @Override
        public OAuthApiTokenScopesURIQueryString getQueryString()
        {


            // Unbraced if: only the next statement depends on it, and the return below always
            // runs.
            if(!hasQueryString())
             this.setQueryString(new OAuthApiTokenScopesURIQueryString(this));

            return (OAuthApiTokenScopesURIQueryString)super.getQueryString();

        }
        
        
        /**
         * Typed handle from a self URL; set the auth header on it before use.
         */
        public OAuthApiTokenScopesURI getInstance(String selfUrl)
        {

            URI uri=URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext(),selfUrl);

            return new OAuthApiTokenScopesURI(uri);

        }
        
        
        
        ///OAuthApiTokenScopesURIQueryString class

        public class OAuthApiTokenScopesURIQueryString extends QueryString
        {

            /**
             * The URI this query string was created for; build stores the query back on it.
             */
            OAuthApiTokenScopesURI uri=null;

            public OAuthApiTokenScopesURIQueryString(OAuthApiTokenScopesURI uri)
            {
                super(uri);
                this.uri = uri;
            } 

            public OAuthApiTokenScopesURIQueryString(OAuthApiTokenScopesURI uri,String queryStr)
            {
                super(uri,queryStr);
                this.uri = uri;
            }
            @Override
            public OAuthApiTokenScopesURIQueryString setLimit(int startIndex, int noOfResults) 
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }
            
            @Override
            public OAuthApiTokenScopesURIQueryString setCriteria(Criteria criteria) 
            {
                super.setCriteria(criteria);
                return this;
            }
            
            /**
             * Attaches this query to its URI and returns that URI.
             */
            @Override
            public OAuthApiTokenScopesURI build() 
            {
                return uri.setQueryString(this);
            }
        }
        
    }
    
    //OAuthDeviceTokenScopes operations
    
    public static OAuthDeviceTokenScopesURI getOAuthDeviceTokenScopesURI(Object oauth_app_group_id,Object client_id,Object device_token,Object scope_id)
    {
        // Item path ending in OAuthDeviceTokenScopes and the scope id, below one device token of
        // one client.
        return new OAuthDeviceTokenScopesURI(oauth_app_group_id,client_id,device_token,scope_id);
    }
    
    // Collection of the scopes held by one device token.
    public static OAuthDeviceTokenScopesURI getOAuthDeviceTokenScopesURI(Object oauth_app_group_id,Object client_id,Object device_token)
    {
        return new OAuthDeviceTokenScopesURI(oauth_app_group_id,client_id,device_token);
    }
    
    // Scopes attached to a device token, typed to OAuthDeviceToken.OAuthDeviceTokenScopes.
    public static class OAuthDeviceTokenScopesURI extends URI 
    {
        OAuthDeviceTokenScopesURI(Object oauth_app_group_id,Object client_id,Object device_token,Object scope_id)
        {
            //Construtor implementation for fully qualified URI
            super("accounts", combine('/',new Object[]{"OAuthAppGroup",oauth_app_group_id,"OAuthClient",client_id,"OAuthDeviceToken",device_token,"OAuthDeviceTokenScopes",scope_id}));
        }
        
        OAuthDeviceTokenScopesURI(Object oauth_app_group_id,Object client_id,Object device_token)
        {
            //Construtor implementation for URI
            super("accounts", combine('/',new Object[]{"OAuthAppGroup",oauth_app_group_id,"OAuthClient",client_id,"OAuthDeviceToken",device_token,"OAuthDeviceTokenScopes"}));
        }
        
        /**
         * Rewraps a base URI without carrying the auth header.
         */
        OAuthDeviceTokenScopesURI(URI uri)
        {
            //Casting URI to OAuthDeviceTokenScopesURI
            super("accounts",uri.getUniqueResourceName());
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
        @Override
        public OAuthDeviceTokenScopesURI setAuthHeader(AuthHeader authHeader)
        {

            super.setAuthHeader(authHeader);

            return this;

        }
        
        
        /**
         * Narrowed to OAuthDeviceTokenScopes; a mismatched type throws ClassCastException.
         */
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes GET() throws ResourceException
        {

            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes)super.GET();

        }
        
        /**
         * The cast requires an OAuthDeviceTokenScopes[] runtime array from the base GETS.
         */
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes[] GETS() throws ResourceException
        {

            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes[])super.GETS();

        }
        
        /**
         * Typed next page after GETS.
         */
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes[] next() throws ResourceException
        {

            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes[])super.next();

        }

        /**
         * Typed previous page, the counterpart of next.
         */
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes[] previous() throws ResourceException
        {

            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes[])super.previous();

        }
        
        
        /**
         * Rewraps the POST result and copies the current auth header onto it.
         */
        public OAuthDeviceTokenScopesURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes m) throws ResourceException
        {

            URI uri= super.POST(m);

            return new OAuthDeviceTokenScopesURI(uri).setAuthHeader(this.getAuthHeader());

        }
        
        public OAuthDeviceTokenScopesURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes m) throws ResourceException
        {

            URI uri= super.PUT(m);

            return new OAuthDeviceTokenScopesURI(uri).setAuthHeader(this.getAuthHeader());

        }
        
        public OAuthDeviceTokenScopesURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes m) throws ResourceException
        {

            URI uri= super.POSTONPUT(m);

            return new OAuthDeviceTokenScopesURI(uri).setAuthHeader(this.getAuthHeader());

        }
        /**
         * Returns the stored scope row after posting.
         */
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes m) throws ResourceException
        {

            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes)super.POSTnGET(m);

        }

        
        @Override
        public OAuthDeviceTokenScopesURI setQueryString(String queryStr)
        {

            return this.setQueryString(new OAuthDeviceTokenScopesURIQueryString(this, queryStr));

        }
        
        /**
         * Rebuilds any QueryString from its text as the typed subclass.
         */
        @Override
        public OAuthDeviceTokenScopesURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }
        
        /**
         * super prevents this overload from calling itself.
         */
        public OAuthDeviceTokenScopesURI setQueryString(OAuthDeviceTokenScopesURIQueryString qs)
        {
            super.setQueryString(qs);

            return this;

        }
        
        /**
         * Creates the typed query string when none is set yet, then downcasts the stored one.
         */
        @Override
        public OAuthDeviceTokenScopesURIQueryString getQueryString()
        {


            if(!hasQueryString())
             this.setQueryString(new OAuthDeviceTokenScopesURIQueryString(this));

            return (OAuthDeviceTokenScopesURIQueryString)super.getQueryString();

        }
        
        
        /**
         * Typed handle from a self URL, with this handle's contexts and no auth header.
         */
        public OAuthDeviceTokenScopesURI getInstance(String selfUrl)
        {

            URI uri=URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext(),selfUrl);

            return new OAuthDeviceTokenScopesURI(uri);

        }
        
        
        
        ///OAuthDeviceTokenScopesURIQueryString class

        public class OAuthDeviceTokenScopesURIQueryString extends QueryString
        {

            /**
             * Owning URI, set by both constructors and read by build.
             */
            OAuthDeviceTokenScopesURI uri=null;

            public OAuthDeviceTokenScopesURIQueryString(OAuthDeviceTokenScopesURI uri)
            {
                super(uri);
                this.uri = uri;
            } 

            public OAuthDeviceTokenScopesURIQueryString(OAuthDeviceTokenScopesURI uri,String queryStr)
            {
                super(uri,queryStr);
                this.uri = uri;
            }
            @Override
            public OAuthDeviceTokenScopesURIQueryString setLimit(int startIndex, int noOfResults) 
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }
            
            @Override
            public OAuthDeviceTokenScopesURIQueryString setCriteria(Criteria criteria) 
            {
                super.setCriteria(criteria);
                return this;
            }
            
            /**
             * Stores this query on the owning URI and returns it.
             */
            @Override
            public OAuthDeviceTokenScopesURI build() 
            {
                return uri.setQueryString(this);
            }
        }
        
    }
    
    //OAuthDCDigest operations
    
    public static OAuthDCDigestURI getOAuthDCDigestURI(Object oauth_app_group_id,Object client_id,Object digest)
    {
        // Item path ending in OAuthDCDigest and the digest id, e.g. ("g1", "c9", "d1") gives
        // OAuthAppGroup/g1/OAuthClient/c9/OAuthDCDigest/d1.
        return new OAuthDCDigestURI(oauth_app_group_id,client_id,digest);
    }
    
    // Collection of one client's DC digests.
    public static OAuthDCDigestURI getOAuthDCDigestURI(Object oauth_app_group_id,Object client_id)
    {
        return new OAuthDCDigestURI(oauth_app_group_id,client_id);
    }
    
    // Digest rows of one client, typed to OAuthClient.OAuthDCDigest; RESOURCE.OAUTHDCDIGEST lists
    // DIGEST, LOCATION, VALID_UPTO and IS_VALIDATED.
    public static class OAuthDCDigestURI extends URI 
    {
        /**
         * The digest value is itself a path segment, so it is passed to combine like any other id.
         */
        OAuthDCDigestURI(Object oauth_app_group_id,Object client_id,Object digest)
        {
            //Construtor implementation for fully qualified URI
            super("accounts", combine('/',new Object[]{"OAuthAppGroup",oauth_app_group_id,"OAuthClient",client_id,"OAuthDCDigest",digest}));
        }
        
        OAuthDCDigestURI(Object oauth_app_group_id,Object client_id)
        {
            //Construtor implementation for URI
            super("accounts", combine('/',new Object[]{"OAuthAppGroup",oauth_app_group_id,"OAuthClient",client_id,"OAuthDCDigest"}));
        }
        
        /**
         * Copies the base URI's name, query string and representation; the auth header is set
         * later.
         */
        OAuthDCDigestURI(URI uri)
        {
            //Casting URI to OAuthDCDigestURI
            super("accounts",uri.getUniqueResourceName());
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
        @Override
        public OAuthDCDigestURI setAuthHeader(AuthHeader authHeader)
        {

            super.setAuthHeader(authHeader);

            return this;

        }
        
        
        /**
         * Narrowed to OAuthDCDigest; a mismatch throws ClassCastException.
         */
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest GET() throws ResourceException
        {

            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest)super.GET();

        }
        
        /**
         * Typed array from GETS; it needs a runtime OAuthDCDigest[].
         */
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest[] GETS() throws ResourceException
        {

            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest[])super.GETS();

        }
        
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest[] next() throws ResourceException
        {

            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest[])super.next();

        }

        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest[] previous() throws ResourceException
        {

            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest[])super.previous();

        }
        
        
        /**
         * Wraps the POST result and reattaches the auth header.
         */
        public OAuthDCDigestURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest m) throws ResourceException
        {

            URI uri= super.POST(m);

            return new OAuthDCDigestURI(uri).setAuthHeader(this.getAuthHeader());

        }
        
        /**
         * Same wrapping for PUT.
         */
        public OAuthDCDigestURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest m) throws ResourceException
        {

            URI uri= super.PUT(m);

            return new OAuthDCDigestURI(uri).setAuthHeader(this.getAuthHeader());

        }
        
        public OAuthDCDigestURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest m) throws ResourceException
        {

            URI uri= super.POSTONPUT(m);

            return new OAuthDCDigestURI(uri).setAuthHeader(this.getAuthHeader());

        }
        /**
         * Returns the stored digest message instead of its URI.
         */
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest m) throws ResourceException
        {

            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest)super.POSTnGET(m);

        }

        
        @Override
        public OAuthDCDigestURI setQueryString(String queryStr)
        {

            return this.setQueryString(new OAuthDCDigestURIQueryString(this, queryStr));

        }
        
        /**
         * Reparses a foreign QueryString into the typed subclass through its text.
         */
        @Override
        public OAuthDCDigestURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }
        
        /**
         * Stores through super so this overload is not re-entered.
         */
        public OAuthDCDigestURI setQueryString(OAuthDCDigestURIQueryString qs)
        {
            super.setQueryString(qs);

            return this;

        }
        
        /**
         * Creates the typed query string on first request.
         */
        @Override
        public OAuthDCDigestURIQueryString getQueryString()
        {


            if(!hasQueryString())
             this.setQueryString(new OAuthDCDigestURIQueryString(this));

            return (OAuthDCDigestURIQueryString)super.getQueryString();

        }
        
        
        /**
         * Typed handle from a self URL, without the auth header.
         */
        public OAuthDCDigestURI getInstance(String selfUrl)
        {

            URI uri=URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext(),selfUrl);

            return new OAuthDCDigestURI(uri);

        }
        
        
        
        ///OAuthDCDigestURIQueryString class

        public class OAuthDCDigestURIQueryString extends QueryString
        {

            /**
             * Owning URI for build, set by the constructors.
             */
            OAuthDCDigestURI uri=null;

            public OAuthDCDigestURIQueryString(OAuthDCDigestURI uri)
            {
                super(uri);
                this.uri = uri;
            } 

            public OAuthDCDigestURIQueryString(OAuthDCDigestURI uri,String queryStr)
            {
                super(uri,queryStr);
                this.uri = uri;
            }
            @Override
            public OAuthDCDigestURIQueryString setLimit(int startIndex, int noOfResults) 
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }
            
            @Override
            public OAuthDCDigestURIQueryString setCriteria(Criteria criteria) 
            {
                super.setCriteria(criteria);
                return this;
            }
            
            /**
             * Attaches this query and returns the URI for the verb call.
             */
            @Override
            public OAuthDCDigestURI build() 
            {
                return uri.setQueryString(this);
            }
        }
        
    }
    
    //OAuthDeviceTokenOrgInfo operations
    
    public static OAuthDeviceTokenOrgInfoURI getOAuthDeviceTokenOrgInfoURI(Object oauth_app_group_id,Object client_id,Object device_token,Object zid)
    {
        // Item path ending in OAuthDeviceTokenOrgInfo and a zid, below one device token.
        return new OAuthDeviceTokenOrgInfoURI(oauth_app_group_id,client_id,device_token,zid);
    }
    
    // Collection of the org info rows of one device token.
    public static OAuthDeviceTokenOrgInfoURI getOAuthDeviceTokenOrgInfoURI(Object oauth_app_group_id,Object client_id,Object device_token)
    {
        return new OAuthDeviceTokenOrgInfoURI(oauth_app_group_id,client_id,device_token);
    }
    
    // Org info rows of a device token, typed to OAuthDeviceToken.OAuthDeviceTokenOrgInfo; the
    // fourth id is a zid.
    public static class OAuthDeviceTokenOrgInfoURI extends URI {
        
        /**
         * Uses the qualified URI.combine, the same static method the other classes call without a
         * prefix.
         */
        OAuthDeviceTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object device_token, Object zid) {
            super("accounts", URI.combine('/', new Object[]{ "OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthDeviceToken", device_token, "OAuthDeviceTokenOrgInfo", zid}));
        }
        
        
        OAuthDeviceTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object device_token) {
            super("accounts", URI.combine('/', new Object[]{ "OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthDeviceToken", device_token, "OAuthDeviceTokenOrgInfo"}));
        }
        
        /**
         * Rewraps a base URI; the auth header is not taken over.
         */
        OAuthDeviceTokenOrgInfoURI(URI uri) {
            super("accounts", uri.getUniqueResourceName());
            // No cast is written here, yet the call still selects the QueryString overload, which
            // reparses the text into the typed class.
            setQueryString(uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
        
        @Override
        public OAuthDeviceTokenOrgInfoURI setAuthHeader(AuthHeader authHeader) {
            super.setAuthHeader(authHeader);
            return this;
        }
        
        /**
         * Narrowed to OAuthDeviceTokenOrgInfo; a mismatch throws ClassCastException.
         */
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo GET() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo)super.GET();
        }
        
        /**
         * Works only if the base returns a real OAuthDeviceTokenOrgInfo[] array.
         */
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo[] GETS() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo[])super.GETS();
        }
        
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo[] next() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo[])super.next();
        }
        
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo[] previous() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo[])super.previous();
        }
        
        /**
         * Wraps the POST result and copies the current auth header.
         */
        public OAuthDeviceTokenOrgInfoURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo m) throws ResourceException {
            URI uri = super.POST(m);
            return new OAuthDeviceTokenOrgInfoURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public OAuthDeviceTokenOrgInfoURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo m) throws ResourceException {
            URI uri = super.PUT(m);
            return new OAuthDeviceTokenOrgInfoURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public OAuthDeviceTokenOrgInfoURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo m) throws ResourceException {
            URI uri = super.POSTONPUT(m);
            return new OAuthDeviceTokenOrgInfoURI(uri).setAuthHeader(getAuthHeader());
        }
        
        /**
         * Posts and returns the stored org info row.
         */
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo m) throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo)super.POSTnGET(m);
        }
        
        @Override
        public OAuthDeviceTokenOrgInfoURI setQueryString(String queryStr) {
            return setQueryString(new OAuthDeviceTokenOrgInfoURIQueryString(this, queryStr));
        }
        
        /**
         * Converts any QueryString to the typed class via toString.
         */
        @Override
        public OAuthDeviceTokenOrgInfoURI setQueryString(QueryString qs) {
            return setQueryString(qs.toString());
        }
        
        /**
         * super keeps this overload from calling itself.
         */
        public OAuthDeviceTokenOrgInfoURI setQueryString(OAuthDeviceTokenOrgInfoURIQueryString qs) {
            super.setQueryString(qs);
            return this;
        }
        
        /**
         * Attaches an empty typed query string on first use.
         */
        @Override
        public OAuthDeviceTokenOrgInfoURIQueryString getQueryString() {
            if (!hasQueryString()) {
                setQueryString(new OAuthDeviceTokenOrgInfoURIQueryString(this));
            }
            return (OAuthDeviceTokenOrgInfoURIQueryString) super.getQueryString();
        }
        
        /**
         * Typed handle for a self URL, without the auth header.
         */
        public OAuthDeviceTokenOrgInfoURI getInstance(String selfUrl) {
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
            return new OAuthDeviceTokenOrgInfoURI(uri);
        }
        
        /**
         * Query builder bound to one OAuthDeviceTokenOrgInfoURI.
         */
        public class OAuthDeviceTokenOrgInfoURIQueryString extends QueryString {
            OAuthDeviceTokenOrgInfoURI uri = null;

            public OAuthDeviceTokenOrgInfoURIQueryString(OAuthDeviceTokenOrgInfoURI uri) {
                super(uri);
                this.uri = uri;
            }

            public OAuthDeviceTokenOrgInfoURIQueryString(OAuthDeviceTokenOrgInfoURI uri, String queryStr) {
                super(uri, queryStr);
                this.uri = uri;
            }
                        
            @Override
            public OAuthDeviceTokenOrgInfoURIQueryString setLimit(int startIndex, int noOfResults) {
            	super.setLimit(startIndex, noOfResults);
                return this;
            }
                        
            @Override
            public OAuthDeviceTokenOrgInfoURIQueryString setCriteria(Criteria criteria) {
            	super.setCriteria(criteria);
                return this;
            }
            
            /**
             * Stores this query on its URI and returns the URI.
             */
            @Override
            public OAuthDeviceTokenOrgInfoURI build() {
                return uri.setQueryString(this);
            }
        }
    }
    
    // Item path of one API token, e.g. ("g1", "c9", "k4") gives
    // OAuthAppGroup/g1/OAuthClient/c9/OAuthApiToken/k4.
    public static OAuthApiTokenURI getOAuthApiTokenURI(Object oauth_app_group_id, Object client_id, Object api_key) {
        return new OAuthApiTokenURI(oauth_app_group_id, client_id, api_key);
    }
    
    // Collection of a client's API tokens, ending at OAuthApiToken.
    public static OAuthApiTokenURI getOAuthApiTokenURI(Object oauth_app_group_id, Object client_id) {
        return new OAuthApiTokenURI(oauth_app_group_id, client_id);
    }
    
    // API tokens of one client, typed to OAuthClient.OAuthApiToken; the API token scopes and
    // internal API token URIs extend this path.
    public static class OAuthApiTokenURI extends URI {
        
        OAuthApiTokenURI(Object oauth_app_group_id, Object client_id, Object api_key) {
            super("accounts", URI.combine('/', new Object[]{ "OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthApiToken", api_key}));
        }
        
        
        OAuthApiTokenURI(Object oauth_app_group_id, Object client_id) {
            super("accounts", URI.combine('/', new Object[]{ "OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthApiToken"}));
        }
        
        /**
         * Rewraps a base URI; the no-cast call still resolves to the QueryString overload.
         */
        OAuthApiTokenURI(URI uri) {
            super("accounts", uri.getUniqueResourceName());
            setQueryString(uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
        
        @Override
        public OAuthApiTokenURI setAuthHeader(AuthHeader authHeader) {
            super.setAuthHeader(authHeader);
            return this;
        }
        
        /**
         * Narrowed to OAuthApiToken; other runtime types throw ClassCastException.
         */
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken GET() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken)super.GET();
        }
        
        /**
         * The array cast needs a runtime OAuthApiToken[].
         */
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken[] GETS() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken[])super.GETS();
        }
        
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken[] next() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken[])super.next();
        }
        
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken[] previous() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken[])super.previous();
        }
        
        /**
         * Typed wrap of the POST result with the auth header copied.
         */
        public OAuthApiTokenURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken m) throws ResourceException {
            URI uri = super.POST(m);
            return new OAuthApiTokenURI(uri).setAuthHeader(getAuthHeader());
        }
        
        /**
         * Typed wrap of the PUT result with the auth header copied.
         */
        public OAuthApiTokenURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken m) throws ResourceException {
            URI uri = super.PUT(m);
            return new OAuthApiTokenURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public OAuthApiTokenURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken m) throws ResourceException {
            URI uri = super.POSTONPUT(m);
            return new OAuthApiTokenURI(uri).setAuthHeader(getAuthHeader());
        }
        
        /**
         * Returns the created API token message directly.
         */
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken m) throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken)super.POSTnGET(m);
        }
        
        @Override
        public OAuthApiTokenURI setQueryString(String queryStr) {
            return setQueryString(new OAuthApiTokenURIQueryString(this, queryStr));
        }
        
        /**
         * Reparses a foreign query string into this class's typed query string.
         */
        @Override
        public OAuthApiTokenURI setQueryString(QueryString qs) {
            return setQueryString(qs.toString());
        }
        
        /**
         * Stores via super so the call does not recurse.
         */
        public OAuthApiTokenURI setQueryString(OAuthApiTokenURIQueryString qs) {
            super.setQueryString(qs);
            return this;
        }
        
        /**
         * Lazily creates the typed query string.
         */
        @Override
        public OAuthApiTokenURIQueryString getQueryString() {
            if (!hasQueryString()) {
                setQueryString(new OAuthApiTokenURIQueryString(this));
            }
            return (OAuthApiTokenURIQueryString) super.getQueryString();
        }
        
        /**
         * Typed handle from a self URL; the auth header must be set again.
         */
        public OAuthApiTokenURI getInstance(String selfUrl) {
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
            return new OAuthApiTokenURI(uri);
        }
        
        /**
         * Typed query builder for API token listings.
         */
        public class OAuthApiTokenURIQueryString extends QueryString {
            OAuthApiTokenURI uri = null;

            public OAuthApiTokenURIQueryString(OAuthApiTokenURI uri) {
                super(uri);
                this.uri = uri;
            }

            public OAuthApiTokenURIQueryString(OAuthApiTokenURI uri, String queryStr) {
                super(uri, queryStr);
                this.uri = uri;
            }
                        
            @Override
            public OAuthApiTokenURIQueryString setLimit(int startIndex, int noOfResults) {
            	super.setLimit(startIndex, noOfResults);
                return this;
            }
                        
            @Override
            public OAuthApiTokenURIQueryString setCriteria(Criteria criteria) {
            	super.setCriteria(criteria);
                return this;
            }
            
            /**
             * Attaches this query to its URI and returns the URI.
             */
            @Override
            public OAuthApiTokenURI build() {
                return uri.setQueryString(this);
            }
        }
    }
    
    // Item path under a refresh token: OAuthRefreshToken, the token id, OAuthInternalToken, then
    // token_value.
    public static OAuthInternalTokenURI getOAuthInternalTokenURI(Object oauth_app_group_id, Object client_id, Object refresh_token, Object token_value) {
        return new OAuthInternalTokenURI(oauth_app_group_id, client_id, refresh_token, token_value);
    }
    
    // Collection of internal tokens of one refresh token.
    public static OAuthInternalTokenURI getOAuthInternalTokenURI(Object oauth_app_group_id, Object client_id, Object refresh_token) {
        return new OAuthInternalTokenURI(oauth_app_group_id, client_id, refresh_token);
    }
    
    // Internal tokens nested under a refresh token, typed to OAuthRefreshToken.OAuthInternalToken.
    public static class OAuthInternalTokenURI extends URI {
        
        OAuthInternalTokenURI(Object oauth_app_group_id, Object client_id, Object refresh_token, Object token_value) {
            super("accounts", URI.combine('/', new Object[]{ "OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthRefreshToken", refresh_token, "OAuthInternalToken", token_value}));
        }
        
        
        OAuthInternalTokenURI(Object oauth_app_group_id, Object client_id, Object refresh_token) {
            super("accounts", URI.combine('/', new Object[]{ "OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthRefreshToken", refresh_token, "OAuthInternalToken"}));
        }
        
        /**
         * Rewraps a base URI, keeping name, query string and representation but not the auth
         * header.
         */
        OAuthInternalTokenURI(URI uri) {
            super("accounts", uri.getUniqueResourceName());
            setQueryString(uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
        
        @Override
        public OAuthInternalTokenURI setAuthHeader(AuthHeader authHeader) {
            super.setAuthHeader(authHeader);
            return this;
        }
        
        /**
         * Narrowed to OAuthInternalToken; a mismatch throws ClassCastException.
         */
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken GET() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken)super.GET();
        }
        
        /**
         * The cast requires a runtime OAuthInternalToken[].
         */
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken[] GETS() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken[])super.GETS();
        }
        
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken[] next() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken[])super.next();
        }
        
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken[] previous() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken[])super.previous();
        }
        
        /**
         * Wraps the POST result and copies the auth header.
         */
        public OAuthInternalTokenURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken m) throws ResourceException {
            URI uri = super.POST(m);
            return new OAuthInternalTokenURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public OAuthInternalTokenURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken m) throws ResourceException {
            URI uri = super.PUT(m);
            return new OAuthInternalTokenURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public OAuthInternalTokenURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken m) throws ResourceException {
            URI uri = super.POSTONPUT(m);
            return new OAuthInternalTokenURI(uri).setAuthHeader(getAuthHeader());
        }
        
        /**
         * Returns the stored internal token row.
         */
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken m) throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken)super.POSTnGET(m);
        }
        
        @Override
        public OAuthInternalTokenURI setQueryString(String queryStr) {
            return setQueryString(new OAuthInternalTokenURIQueryString(this, queryStr));
        }
        
        /**
         * Rebuilds any QueryString as the typed class from its text.
         */
        @Override
        public OAuthInternalTokenURI setQueryString(QueryString qs) {
            return setQueryString(qs.toString());
        }
        
        /**
         * super avoids recursion into this overload.
         */
        public OAuthInternalTokenURI setQueryString(OAuthInternalTokenURIQueryString qs) {
            super.setQueryString(qs);
            return this;
        }
        
        /**
         * Creates the typed query string when absent.
         */
        @Override
        public OAuthInternalTokenURIQueryString getQueryString() {
            if (!hasQueryString()) {
                setQueryString(new OAuthInternalTokenURIQueryString(this));
            }
            return (OAuthInternalTokenURIQueryString) super.getQueryString();
        }
        
        /**
         * Typed handle for a self URL; the auth header is not copied.
         */
        public OAuthInternalTokenURI getInstance(String selfUrl) {
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
            return new OAuthInternalTokenURI(uri);
        }
        
        /**
         * Query builder owned by one OAuthInternalTokenURI.
         */
        public class OAuthInternalTokenURIQueryString extends QueryString {
            OAuthInternalTokenURI uri = null;

            public OAuthInternalTokenURIQueryString(OAuthInternalTokenURI uri) {
                super(uri);
                this.uri = uri;
            }

            public OAuthInternalTokenURIQueryString(OAuthInternalTokenURI uri, String queryStr) {
                super(uri, queryStr);
                this.uri = uri;
            }
                        
            @Override
            public OAuthInternalTokenURIQueryString setLimit(int startIndex, int noOfResults) {
            	super.setLimit(startIndex, noOfResults);
                return this;
            }
                        
            @Override
            public OAuthInternalTokenURIQueryString setCriteria(Criteria criteria) {
            	super.setCriteria(criteria);
                return this;
            }
            
            /**
             * Stores this query and returns its URI.
             */
            @Override
            public OAuthInternalTokenURI build() {
                return uri.setQueryString(this);
            }
        }
    }
    
    // Item path ending in OAuthRefreshTokenKey and key_name, below one refresh token.
    public static OAuthRefreshTokenKeyURI getOAuthRefreshTokenKeyURI(Object oauth_app_group_id, Object client_id, Object refresh_token, Object key_name) {
        return new OAuthRefreshTokenKeyURI(oauth_app_group_id, client_id, refresh_token, key_name);
    }
    
    // Collection of the keys of one refresh token.
    public static OAuthRefreshTokenKeyURI getOAuthRefreshTokenKeyURI(Object oauth_app_group_id, Object client_id, Object refresh_token) {
        return new OAuthRefreshTokenKeyURI(oauth_app_group_id, client_id, refresh_token);
    }

	// Item path of one device token, e.g. ("g1", "c9", "dv") gives
	// OAuthAppGroup/g1/OAuthClient/c9/OAuthDeviceToken/dv.
	public static OAuthDeviceTokenURI getOAuthDeviceTokenURI(Object oauth_app_group_id, Object client_id, Object device_token) {
		return new OAuthDeviceTokenURI(oauth_app_group_id, client_id, device_token);
	}

	// Collection of a client's device tokens.
	public static OAuthDeviceTokenURI getOAuthDeviceTokenURI(Object oauth_app_group_id, Object client_id) {
		return new OAuthDeviceTokenURI(oauth_app_group_id, client_id);
	}

	// Device tokens of one client, typed to OAuthClient.OAuthDeviceToken; the scopes and org info
	// URIs for device tokens extend this path.
	public static class OAuthDeviceTokenURI extends URI {
		OAuthDeviceTokenURI(Object oauth_app_group_id, Object client_id, Object device_token) {
			super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthDeviceToken", device_token}));
		}

		OAuthDeviceTokenURI(Object oauth_app_group_id, Object client_id) {
			super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthDeviceToken"}));
		}

		/**
		 * Rewraps a base URI; the auth header is set later.
		 */
		OAuthDeviceTokenURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public OAuthDeviceTokenURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * Narrowed to OAuthDeviceToken; a mismatch throws ClassCastException.
		 */
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken GET() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken) super.GET();
		}

		/**
		 * Works only with a runtime OAuthDeviceToken[] from the base.
		 */
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken[] GETS() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken[]) super.GETS();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken[] next() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken[]) super.next();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken[] previous() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken[]) super.previous();
		}

		/**
		 * Wraps the POST result and reattaches the auth header.
		 */
		public OAuthDeviceTokenURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken m) throws ResourceException {
			URI uri = super.POST(m);
			return new OAuthDeviceTokenURI(uri).setAuthHeader(getAuthHeader());
		}

		public OAuthDeviceTokenURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken m) throws ResourceException {
			URI uri = super.PUT(m);
			return new OAuthDeviceTokenURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * POSTONPUT with the same typed wrap and header copy.
		 */
		public OAuthDeviceTokenURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new OAuthDeviceTokenURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * Returns the stored device token row.
		 */
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken m) throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken) super.POSTnGET(m);
		}

		@Override
		public OAuthDeviceTokenURI setQueryString(String queryStr) {
			return setQueryString(new OAuthDeviceTokenURIQueryString(this, queryStr));
		}

		/**
		 * Reparses a foreign query string into the typed subclass.
		 */
		@Override
		public OAuthDeviceTokenURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}

		/**
		 * super prevents this overload from re-selecting itself.
		 */
		public OAuthDeviceTokenURI setQueryString(OAuthDeviceTokenURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Creates an empty typed query string the first time.
		 */
		@Override
		public OAuthDeviceTokenURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new OAuthDeviceTokenURIQueryString(this));
			}
			return (OAuthDeviceTokenURIQueryString) super.getQueryString();
		}

		/**
		 * Typed handle from a self URL, without the auth header.
		 */
		public OAuthDeviceTokenURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new OAuthDeviceTokenURI(uri);
		}

		/**
		 * Typed query builder for device token listings.
		 */
		public class OAuthDeviceTokenURIQueryString extends QueryString {
			OAuthDeviceTokenURI uri = null;

			public OAuthDeviceTokenURIQueryString(OAuthDeviceTokenURI uri) {
				super(uri);
				this.uri = uri;
			}

			public OAuthDeviceTokenURIQueryString(OAuthDeviceTokenURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			@Override
			public OAuthDeviceTokenURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			@Override
			public OAuthDeviceTokenURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Attaches this query to its URI and returns the URI.
			 */
			@Override
			public OAuthDeviceTokenURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	// Item path ending in OAuthDcDetails and dc_location, e.g. ("g1", "c9", "us") gives
	// OAuthAppGroup/g1/OAuthClient/c9/OAuthDcDetails/us.
	public static OAuthDcDetailsURI getOAuthDcDetailsURI(Object oauth_app_group_id, Object client_id, Object dc_location) {
		return new OAuthDcDetailsURI(oauth_app_group_id, client_id, dc_location);
	}

	// Collection of one client's DC detail rows.
	public static OAuthDcDetailsURI getOAuthDcDetailsURI(Object oauth_app_group_id, Object client_id) {
		return new OAuthDcDetailsURI(oauth_app_group_id, client_id);
	}

	// DC detail rows of one client, typed to OAuthClient.OAuthDcDetails; the location string is
	// the item id.
	public static class OAuthDcDetailsURI extends URI {
		OAuthDcDetailsURI(Object oauth_app_group_id, Object client_id, Object dc_location) {
			super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthDcDetails", dc_location}));
		}

		OAuthDcDetailsURI(Object oauth_app_group_id, Object client_id) {
			super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthDcDetails"}));
		}

		/**
		 * Rewraps a base URI without the auth header.
		 */
		OAuthDcDetailsURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public OAuthDcDetailsURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * Narrowed to OAuthDcDetails; a mismatch throws ClassCastException.
		 */
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails GET() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails) super.GET();
		}

		/**
		 * The array cast needs a runtime OAuthDcDetails[].
		 */
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails[] GETS() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails[]) super.GETS();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails[] next() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails[]) super.next();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails[] previous() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails[]) super.previous();
		}

		/**
		 * Wraps the POST result and copies the auth header.
		 */
		public OAuthDcDetailsURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails m) throws ResourceException {
			URI uri = super.POST(m);
			return new OAuthDcDetailsURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * Wraps the PUT result and copies the auth header.
		 */
		public OAuthDcDetailsURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails m) throws ResourceException {
			URI uri = super.PUT(m);
			return new OAuthDcDetailsURI(uri).setAuthHeader(getAuthHeader());
		}

		public OAuthDcDetailsURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new OAuthDcDetailsURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * Returns the stored DC detail row.
		 */
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails m) throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails) super.POSTnGET(m);
		}

		@Override
		public OAuthDcDetailsURI setQueryString(String queryStr) {
			return setQueryString(new OAuthDcDetailsURIQueryString(this, queryStr));
		}

		/**
		 * Converts any QueryString to the typed class through its text.
		 */
		@Override
		public OAuthDcDetailsURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}

		/**
		 * Stores via super to avoid recursion.
		 */
		public OAuthDcDetailsURI setQueryString(OAuthDcDetailsURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Lazily attaches the typed query string.
		 */
		@Override
		public OAuthDcDetailsURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new OAuthDcDetailsURIQueryString(this));
			}
			return (OAuthDcDetailsURIQueryString) super.getQueryString();
		}

		/**
		 * Typed handle from a self URL; set the auth header on it again.
		 */
		public OAuthDcDetailsURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new OAuthDcDetailsURI(uri);
		}

		/**
		 * Query builder bound to one OAuthDcDetailsURI.
		 */
		public class OAuthDcDetailsURIQueryString extends QueryString {
			OAuthDcDetailsURI uri = null;

			public OAuthDcDetailsURIQueryString(OAuthDcDetailsURI uri) {
				super(uri);
				this.uri = uri;
			}

			public OAuthDcDetailsURIQueryString(OAuthDcDetailsURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			@Override
			public OAuthDcDetailsURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			@Override
			public OAuthDcDetailsURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Stores this query and returns the URI.
			 */
			@Override
			public OAuthDcDetailsURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	// Item path ending in OAuthRefreshTokenOrgInfo and a zid, below one refresh token.
	public static OAuthRefreshTokenOrgInfoURI getOAuthRefreshTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object refresh_token, Object zid) {
		return new OAuthRefreshTokenOrgInfoURI(oauth_app_group_id, client_id, refresh_token, zid);
	}

	// Collection of the org info rows of one refresh token.
	public static OAuthRefreshTokenOrgInfoURI getOAuthRefreshTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object refresh_token) {
		return new OAuthRefreshTokenOrgInfoURI(oauth_app_group_id, client_id, refresh_token);
	}

	// Org info of a refresh token, typed to OAuthRefreshToken.OAuthRefreshTokenOrgInfo.
	public static class OAuthRefreshTokenOrgInfoURI extends URI {
		OAuthRefreshTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object refresh_token, Object zid) {
			super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthRefreshToken", refresh_token, "OAuthRefreshTokenOrgInfo", zid}));
		}

		OAuthRefreshTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object refresh_token) {
			super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthRefreshToken", refresh_token, "OAuthRefreshTokenOrgInfo"}));
		}

		/**
		 * Rewraps a base URI, keeping everything except the auth header.
		 */
		OAuthRefreshTokenOrgInfoURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public OAuthRefreshTokenOrgInfoURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * Narrowed to OAuthRefreshTokenOrgInfo; a mismatch throws ClassCastException.
		 */
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo GET() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo) super.GET();
		}

		/**
		 * Requires a runtime OAuthRefreshTokenOrgInfo[] array.
		 */
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo[] GETS() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo[]) super.GETS();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo[] next() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo[]) super.next();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo[] previous() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo[]) super.previous();
		}

		/**
		 * Wraps the POST result with the auth header copied.
		 */
		public OAuthRefreshTokenOrgInfoURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo m) throws ResourceException {
			URI uri = super.POST(m);
			return new OAuthRefreshTokenOrgInfoURI(uri).setAuthHeader(getAuthHeader());
		}

		public OAuthRefreshTokenOrgInfoURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo m) throws ResourceException {
			URI uri = super.PUT(m);
			return new OAuthRefreshTokenOrgInfoURI(uri).setAuthHeader(getAuthHeader());
		}

		public OAuthRefreshTokenOrgInfoURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new OAuthRefreshTokenOrgInfoURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * Returns the stored org info row.
		 */
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo m) throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo) super.POSTnGET(m);
		}

		@Override
		public OAuthRefreshTokenOrgInfoURI setQueryString(String queryStr) {
			return setQueryString(new OAuthRefreshTokenOrgInfoURIQueryString(this, queryStr));
		}

		/**
		 * Reparses any QueryString as the typed subclass.
		 */
		@Override
		public OAuthRefreshTokenOrgInfoURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}

		/**
		 * super stops this overload from calling itself.
		 */
		public OAuthRefreshTokenOrgInfoURI setQueryString(OAuthRefreshTokenOrgInfoURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Creates the typed query string on demand.
		 */
		@Override
		public OAuthRefreshTokenOrgInfoURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new OAuthRefreshTokenOrgInfoURIQueryString(this));
			}
			return (OAuthRefreshTokenOrgInfoURIQueryString) super.getQueryString();
		}

		/**
		 * Typed handle from a self URL, without the auth header.
		 */
		public OAuthRefreshTokenOrgInfoURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new OAuthRefreshTokenOrgInfoURI(uri);
		}

		/**
		 * Typed builder owned by one OAuthRefreshTokenOrgInfoURI.
		 */
		public class OAuthRefreshTokenOrgInfoURIQueryString extends QueryString {
			OAuthRefreshTokenOrgInfoURI uri = null;

			public OAuthRefreshTokenOrgInfoURIQueryString(OAuthRefreshTokenOrgInfoURI uri) {
				super(uri);
				this.uri = uri;
			}

			public OAuthRefreshTokenOrgInfoURIQueryString(OAuthRefreshTokenOrgInfoURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			@Override
			public OAuthRefreshTokenOrgInfoURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			@Override
			public OAuthRefreshTokenOrgInfoURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Attaches this query and returns the URI.
			 */
			@Override
			public OAuthRefreshTokenOrgInfoURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	// Item path ending in OAuthGrantTokenOrgInfo and a zid, below one grant token.
	public static OAuthGrantTokenOrgInfoURI getOAuthGrantTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object grant_token, Object zid) {
		return new OAuthGrantTokenOrgInfoURI(oauth_app_group_id, client_id, grant_token, zid);
	}

	// Collection of one grant token's org info rows.
	public static OAuthGrantTokenOrgInfoURI getOAuthGrantTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object grant_token) {
		return new OAuthGrantTokenOrgInfoURI(oauth_app_group_id, client_id, grant_token);
	}

	// Org info of a grant token, typed to OAuthGrantToken.OAuthGrantTokenOrgInfo;
	// com.zoho.resource.URI is the same class that is imported as URI.
	public static class OAuthGrantTokenOrgInfoURI extends com.zoho.resource.URI
	{
		/**
		 * The unused-warning suppression has no effect on behaviour; the constructor is reached
		 * through getOAuthGrantTokenOrgInfoURI.
		 */
		@SuppressWarnings("unused")
		OAuthGrantTokenOrgInfoURI(Object oauth_app_group_id,Object client_id,Object grant_token,Object zid)
		{
			super("accounts", combine('/',new Object[]{"OAuthAppGroup", oauth_app_group_id,"OAuthClient", client_id,"OAuthGrantToken", grant_token,"OAuthGrantTokenOrgInfo", zid}));
		}

		@SuppressWarnings("unused")
		OAuthGrantTokenOrgInfoURI(Object oauth_app_group_id,Object client_id,Object grant_token)
		{
			super("accounts", combine('/',new Object[]{"OAuthAppGroup", oauth_app_group_id,"OAuthClient", client_id,"OAuthGrantToken", grant_token,"OAuthGrantTokenOrgInfo"}));
		}
		/**
		 * Rewraps a base URI; the auth header is set afterwards.
		 */
		OAuthGrantTokenOrgInfoURI(com.zoho.resource.URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((com.zoho.resource.QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public OAuthGrantTokenOrgInfoURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Narrowed to OAuthGrantTokenOrgInfo; a mismatch throws ClassCastException.
		 */
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo GET() throws com.zoho.resource.ResourceException 
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo)super.GET();
		}
		/**
		 * Requires a runtime OAuthGrantTokenOrgInfo[] array.
		 */
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo[] GETS() throws com.zoho.resource.ResourceException 
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo[])super.GETS();
		}
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo[] next()throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo[])super.next();
		}
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo[] previous()throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo[])super.previous();
		}
		/**
		 * Wraps the POST result and copies the current auth header.
		 */
		public OAuthGrantTokenOrgInfoURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo m)throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri = super.POST(m);
			return new OAuthGrantTokenOrgInfoURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthGrantTokenOrgInfoURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo m)throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri = super.PUT(m);
			return new OAuthGrantTokenOrgInfoURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthGrantTokenOrgInfoURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo m)throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri = super.POSTONPUT(m);
			return new OAuthGrantTokenOrgInfoURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Returns the stored org info row.
		 */
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo m)throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo)super.POSTnGET(m);
		}
		@Override
		public OAuthGrantTokenOrgInfoURI setQueryString(String queryStr)
		{
			return setQueryString(new OAuthGrantTokenOrgInfoURIQueryString(this,queryStr));
		}
		/**
		 * Rebuilds any QueryString from its text as the typed class.
		 */
		@Override
		public OAuthGrantTokenOrgInfoURI setQueryString(com.zoho.resource.QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		/**
		 * Stores via super so the typed argument does not rebind to this method.
		 */
		public OAuthGrantTokenOrgInfoURI setQueryString(OAuthGrantTokenOrgInfoURIQueryString qs)
		{
			// The cast names the type qs already has and changes nothing.
			super.setQueryString((OAuthGrantTokenOrgInfoURIQueryString)qs);
			return this;
		}
		/**
		 * Unbraced if: only the setQueryString call is conditional, and the typed object is
		 * created only when none is stored.
		 */
		@Override
		public OAuthGrantTokenOrgInfoURIQueryString getQueryString()
		{
			if(!hasQueryString())
				setQueryString(new OAuthGrantTokenOrgInfoURIQueryString(this));
			return (OAuthGrantTokenOrgInfoURIQueryString)super.getQueryString();
		}

		/**
		 * Typed handle from a self URL; the auth header is not copied.
		 */
		public OAuthGrantTokenOrgInfoURI getInstance(String selfUrl)
		{
			com.zoho.resource.URI uri=com.zoho.resource.URI.getInstance(getRESTContext(), getSwitchedRemoteContext(),selfUrl);
			return new OAuthGrantTokenOrgInfoURI(uri);
	   }
		/**
		 * Typed query builder for grant token org info.
		 */
		public class OAuthGrantTokenOrgInfoURIQueryString extends com.zoho.resource.QueryString
		{
			OAuthGrantTokenOrgInfoURI uri=null;
			public OAuthGrantTokenOrgInfoURIQueryString(OAuthGrantTokenOrgInfoURI uri)
			{
				super(uri);
				this.uri=uri;
			}

			public OAuthGrantTokenOrgInfoURIQueryString(OAuthGrantTokenOrgInfoURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri=uri;
			}
			@Override
			public OAuthGrantTokenOrgInfoURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			@Override
			public OAuthGrantTokenOrgInfoURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			/**
			 * Stores this query and returns the URI.
			 */
			@Override
			public OAuthGrantTokenOrgInfoURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}


	// Item path ending in OAuthRedirectURL and redirect_url_apl, the same name as the
	// REDIRECT_URL_APL column rather than REDIRECT_URL.
	public static OAuthRedirectURLURI getOAuthRedirectURLURI(Object oauth_app_group_id,Object client_id,Object redirect_url_apl)
	{
		return new OAuthRedirectURLURI(oauth_app_group_id,client_id,redirect_url_apl);
	}

	// Collection of one client's redirect URL rows.
	public static OAuthRedirectURLURI getOAuthRedirectURLURI(Object oauth_app_group_id,Object client_id)
	{
		return new OAuthRedirectURLURI(oauth_app_group_id,client_id);
	}

	// Redirect URLs of one client, typed to OAuthClient.OAuthRedirectURL.
	public static class OAuthRedirectURLURI extends com.zoho.resource.URI
	{
		@SuppressWarnings("unused")
		OAuthRedirectURLURI(Object oauth_app_group_id,Object client_id,Object redirect_url_apl)
		{
			super("accounts", combine('/',new Object[]{"OAuthAppGroup", oauth_app_group_id,"OAuthClient", client_id,"OAuthRedirectURL", redirect_url_apl}));
		}

		@SuppressWarnings("unused")
		OAuthRedirectURLURI(Object oauth_app_group_id,Object client_id)
		{
			super("accounts", combine('/',new Object[]{"OAuthAppGroup", oauth_app_group_id,"OAuthClient", client_id,"OAuthRedirectURL"}));
		}
		/**
		 * Rewraps a base URI, leaving the auth header unset.
		 */
		OAuthRedirectURLURI(com.zoho.resource.URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((com.zoho.resource.QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public OAuthRedirectURLURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Narrowed to OAuthRedirectURL; a mismatch throws ClassCastException.
		 */
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL GET() throws com.zoho.resource.ResourceException 
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL)super.GET();
		}
		/**
		 * Requires a runtime OAuthRedirectURL[] array.
		 */
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL[] GETS() throws com.zoho.resource.ResourceException 
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL[])super.GETS();
		}
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL[] next()throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL[])super.next();
		}
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL[] previous()throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL[])super.previous();
		}
		/**
		 * Wraps the POST result and reattaches the auth header.
		 */
		public OAuthRedirectURLURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL m)throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri = super.POST(m);
			return new OAuthRedirectURLURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthRedirectURLURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL m)throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri = super.PUT(m);
			return new OAuthRedirectURLURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * POSTONPUT with the same typed wrap and header copy.
		 */
		public OAuthRedirectURLURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL m)throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri = super.POSTONPUT(m);
			return new OAuthRedirectURLURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Returns the stored redirect URL row.
		 */
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL m)throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL)super.POSTnGET(m);
		}
		@Override
		public OAuthRedirectURLURI setQueryString(String queryStr)
		{
			return setQueryString(new OAuthRedirectURLURIQueryString(this,queryStr));
		}
		/**
		 * Reparses a foreign QueryString into the typed class.
		 */
		@Override
		public OAuthRedirectURLURI setQueryString(com.zoho.resource.QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		/**
		 * super avoids recursion; the cast is already implied by the parameter type.
		 */
		public OAuthRedirectURLURI setQueryString(OAuthRedirectURLURIQueryString qs)
		{
			super.setQueryString((OAuthRedirectURLURIQueryString)qs);
			return this;
		}
		/**
		 * Creates the typed query string when none is set.
		 */
		@Override
		public OAuthRedirectURLURIQueryString getQueryString()
		{
			if(!hasQueryString())
				setQueryString(new OAuthRedirectURLURIQueryString(this));
			return (OAuthRedirectURLURIQueryString)super.getQueryString();
		}

		/**
		 * Typed handle from a self URL, without the auth header.
		 */
		public OAuthRedirectURLURI getInstance(String selfUrl)
		{
			com.zoho.resource.URI uri=com.zoho.resource.URI.getInstance(getRESTContext(), getSwitchedRemoteContext(),selfUrl);
			return new OAuthRedirectURLURI(uri);
	   }
		/**
		 * Query builder for redirect URL listings.
		 */
		public class OAuthRedirectURLURIQueryString extends com.zoho.resource.QueryString
		{
			OAuthRedirectURLURI uri=null;
			public OAuthRedirectURLURIQueryString(OAuthRedirectURLURI uri)
			{
				super(uri);
				this.uri=uri;
			}

			public OAuthRedirectURLURIQueryString(OAuthRedirectURLURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri=uri;
			}
			@Override
			public OAuthRedirectURLURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			@Override
			public OAuthRedirectURLURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			/**
			 * Attaches this query and returns the URI.
			 */
			@Override
			public OAuthRedirectURLURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}


	// Item path ending in OAuthAccessTokenScopes and the scope id, below one access token.
	public static OAuthAccessTokenScopesURI getOAuthAccessTokenScopesURI(Object oauth_app_group_id,Object client_id,Object access_token,Object scope_id)
	{
		return new OAuthAccessTokenScopesURI(oauth_app_group_id,client_id,access_token,scope_id);
	}

	// Collection of the scopes held by one access token.
	public static OAuthAccessTokenScopesURI getOAuthAccessTokenScopesURI(Object oauth_app_group_id,Object client_id,Object access_token)
	{
		return new OAuthAccessTokenScopesURI(oauth_app_group_id,client_id,access_token);
	}

	// Scopes of an access token, typed to OAuthAccessToken.OAuthAccessTokenScopes.
	public static class OAuthAccessTokenScopesURI extends com.zoho.resource.URI
	{
		@SuppressWarnings("unused")
		OAuthAccessTokenScopesURI(Object oauth_app_group_id,Object client_id,Object access_token,Object scope_id)
		{
			super("accounts", combine('/',new Object[]{"OAuthAppGroup", oauth_app_group_id,"OAuthClient", client_id,"OAuthAccessToken", access_token,"OAuthAccessTokenScopes", scope_id}));
		}

		@SuppressWarnings("unused")
		OAuthAccessTokenScopesURI(Object oauth_app_group_id,Object client_id,Object access_token)
		{
			super("accounts", combine('/',new Object[]{"OAuthAppGroup", oauth_app_group_id,"OAuthClient", client_id,"OAuthAccessToken", access_token,"OAuthAccessTokenScopes"}));
		}
		/**
		 * Rewraps a base URI without its auth header.
		 */
		OAuthAccessTokenScopesURI(com.zoho.resource.URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((com.zoho.resource.QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public OAuthAccessTokenScopesURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Narrowed to OAuthAccessTokenScopes; a mismatch throws ClassCastException.
		 */
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes GET() throws com.zoho.resource.ResourceException 
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes)super.GET();
		}
		/**
		 * Requires a runtime OAuthAccessTokenScopes[] array.
		 */
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes[] GETS() throws com.zoho.resource.ResourceException 
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes[])super.GETS();
		}
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes[] next()throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes[])super.next();
		}
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes[] previous()throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes[])super.previous();
		}
		/**
		 * Wraps the POST result and copies the auth header.
		 */
		public OAuthAccessTokenScopesURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes m)throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri = super.POST(m);
			return new OAuthAccessTokenScopesURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthAccessTokenScopesURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes m)throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri = super.PUT(m);
			return new OAuthAccessTokenScopesURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthAccessTokenScopesURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes m)throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri = super.POSTONPUT(m);
			return new OAuthAccessTokenScopesURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Returns the stored scope row.
		 */
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes m)throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes)super.POSTnGET(m);
		}
		@Override
		public OAuthAccessTokenScopesURI setQueryString(String queryStr)
		{
			return setQueryString(new OAuthAccessTokenScopesURIQueryString(this,queryStr));
		}
		/**
		 * Rebuilds any QueryString as the typed class via toString.
		 */
		@Override
		public OAuthAccessTokenScopesURI setQueryString(com.zoho.resource.QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		/**
		 * Stores via super to keep this overload from recursing.
		 */
		public OAuthAccessTokenScopesURI setQueryString(OAuthAccessTokenScopesURIQueryString qs)
		{
			super.setQueryString((OAuthAccessTokenScopesURIQueryString)qs);
			return this;
		}
		/**
		 * Lazily creates the typed query string.
		 */
		@Override
		public OAuthAccessTokenScopesURIQueryString getQueryString()
		{
			if(!hasQueryString())
				setQueryString(new OAuthAccessTokenScopesURIQueryString(this));
			return (OAuthAccessTokenScopesURIQueryString)super.getQueryString();
		}

		/**
		 * Typed handle from a self URL; set the auth header again.
		 */
		public OAuthAccessTokenScopesURI getInstance(String selfUrl)
		{
			com.zoho.resource.URI uri=com.zoho.resource.URI.getInstance(getRESTContext(), getSwitchedRemoteContext(),selfUrl);
			return new OAuthAccessTokenScopesURI(uri);
	   }
		/**
		 * Typed builder owned by one OAuthAccessTokenScopesURI.
		 */
		public class OAuthAccessTokenScopesURIQueryString extends com.zoho.resource.QueryString
		{
			OAuthAccessTokenScopesURI uri=null;
			public OAuthAccessTokenScopesURIQueryString(OAuthAccessTokenScopesURI uri)
			{
				super(uri);
				this.uri=uri;
			}

			public OAuthAccessTokenScopesURIQueryString(OAuthAccessTokenScopesURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri=uri;
			}
			@Override
			public OAuthAccessTokenScopesURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			@Override
			public OAuthAccessTokenScopesURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			/**
			 * Stores this query and returns the URI.
			 */
			@Override
			public OAuthAccessTokenScopesURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

    // Item path of one refresh token, e.g. ("g1", "c9", "r8") gives
    // OAuthAppGroup/g1/OAuthClient/c9/OAuthRefreshToken/r8; the class is OAuthRefreshTokenURI.
    public static OAuthRefreshTokenURI getOAuthRefreshTokenURI(Object oauth_app_group_id, Object client_id, Object refresh_token)
    {
        return new OAuthRefreshTokenURI(oauth_app_group_id, client_id, refresh_token);
    }

    // Collection of a client's refresh tokens.
    public static OAuthRefreshTokenURI getOAuthRefreshTokenURI(Object oauth_app_group_id, Object client_id)
    {
        return new OAuthRefreshTokenURI(oauth_app_group_id, client_id);
    }

    // Item path of one client, OAuthAppGroup/<group>/OAuthClient/<client>, the prefix shared by
    // every client-level resource.
    public static OAuthClientURI getOAuthClientURI(Object oauth_app_group_id, Object client_id)
    {
        return new OAuthClientURI(oauth_app_group_id, client_id);
    }

    // Collection of the clients in one app group.
    public static OAuthClientURI getOAuthClientURI(Object oauth_app_group_id)
    {
        return new OAuthClientURI(oauth_app_group_id);
    }

    // Clients of one app group, typed to OAuthAppGroup.OAuthClient through the imported
    // OAuthAppGroup name.
    public static class OAuthClientURI extends URI
    {

        /**
         * Passes the segments to combine directly instead of in an explicit Object array; the
         * segment order is the same as in the other classes.
         */
        OAuthClientURI(Object oauth_app_group_id, Object client_id)
        {
            super("accounts", combine('/',"OAuthAppGroup",oauth_app_group_id, "OAuthClient",client_id));
        }

        OAuthClientURI(Object oauth_app_group_id)
        {
            super("accounts", combine('/',"OAuthAppGroup",oauth_app_group_id, "OAuthClient"));
        }

        /**
         * Rewraps a base URI, keeping name, query string and representation but not the auth
         * header.
         */
        OAuthClientURI(URI uri)
        {
            super("accounts", uri.getUniqueResourceName());
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
        @Override
        public OAuthClientURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        /**
         * Narrowed to OAuthClient; a mismatch throws ClassCastException.
         */
        @Override
        public OAuthAppGroup.OAuthClient GET() throws ResourceException
        {
            return (OAuthAppGroup.OAuthClient ) super.GET();
        }

        /**
         * Requires a runtime OAuthClient[] array.
         */
        @Override
        public OAuthAppGroup.OAuthClient[] GETS() throws ResourceException
        {
            return (OAuthAppGroup.OAuthClient[])(OAuthAppGroup.OAuthClient[]) super.GETS();
        }

        @Override
        public OAuthAppGroup.OAuthClient[] next() throws ResourceException
        {
            return (OAuthAppGroup.OAuthClient[])(OAuthAppGroup.OAuthClient[]) super.next();
        }

        @Override
        public OAuthAppGroup.OAuthClient[] previous() throws ResourceException
        {
            return (OAuthAppGroup.OAuthClient[])(OAuthAppGroup.OAuthClient[]) super.previous();
        }

        /**
         * Wraps the POST result and copies the current auth header.
         */
        public OAuthClientURI POST(OAuthAppGroup.OAuthClient m) throws ResourceException
        {
            URI uri = super.POST(m);
            return new OAuthClientURI(uri).setAuthHeader(getAuthHeader());
        }


        /**
         * Wraps the PUT result the same way.
         */
        public OAuthClientURI PUT(OAuthAppGroup.OAuthClient m) throws ResourceException
        {
            URI uri = super.PUT(m);
            return new OAuthClientURI(uri).setAuthHeader(getAuthHeader());
        }

        public OAuthClientURI POSTONPUT(OAuthAppGroup.OAuthClient m) throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new OAuthClientURI(uri).setAuthHeader(getAuthHeader());
        }

        /**
         * Returns the stored client message.
         */
        public OAuthAppGroup.OAuthClient POSTnGET(OAuthAppGroup.OAuthClient m) throws ResourceException
        {
            return (OAuthAppGroup.OAuthClient)super.POSTnGET(m);
        }

        @Override
        public OAuthClientURI setQueryString(String queryStr)
        {
            return setQueryString(new OAuthClientURIQueryString(this, queryStr));
        }

        /**
         * Reparses any QueryString into the typed class.
         */
        @Override
        public OAuthClientURI setQueryString(QueryString qs)
        {
            return setQueryString(qs.toString());
        }

        /**
         * super avoids re-selecting this overload.
         */
        public OAuthClientURI setQueryString(OAuthClientURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        /**
         * Creates the typed query string when absent.
         */
        @Override
        public OAuthClientURIQueryString getQueryString()
        {
            if(!hasQueryString())
            {
                setQueryString(new OAuthClientURIQueryString(this));
            }
            return (OAuthClientURIQueryString)super.getQueryString();
        }

        /**
         * Typed handle from a self URL, without the auth header.
         */
        public OAuthClientURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
            return new OAuthClientURI(uri);
        }

        /**
         * Query builder bound to one OAuthClientURI.
         */
        public class OAuthClientURIQueryString extends QueryString
        {

            OAuthClientURI uri = null;

            public OAuthClientURIQueryString(OAuthClientURI uri)
            {
                super(uri);
                this.uri = uri;
            }

            public OAuthClientURIQueryString(OAuthClientURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = uri;
            }

            @Override
            public OAuthClientURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            @Override
            public OAuthClientURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            public OAuthClientURI build()
            {
                return uri.setQueryString(this);
            }
        }
    }

    // Item path below an API token: OAuthApiToken, api_key, OAuthInternalApiToken, then
    // token_value.
    public static OAuthInternalApiTokenURI getOAuthInternalApiTokenURI(Object oauth_app_group_id, Object client_id, Object api_key, Object token_value)
    {
        return new OAuthInternalApiTokenURI(oauth_app_group_id, client_id, api_key, token_value);
    }

    // Collection of the internal API tokens of one API token.
    public static OAuthInternalApiTokenURI getOAuthInternalApiTokenURI(Object oauth_app_group_id, Object client_id, Object api_key)
    {
        return new OAuthInternalApiTokenURI(oauth_app_group_id, client_id, api_key);
    }

    // Internal tokens nested under an API token, typed to OAuthApiToken.OAuthInternalApiToken.
    public static class OAuthInternalApiTokenURI extends URI
    {

        /**
         * Segments go to combine directly, with the api_key segment placed before the internal
         * token's id.
         */
        OAuthInternalApiTokenURI(Object oauth_app_group_id, Object client_id, Object api_key, Object token_value)
        {
            super("accounts", combine('/',"OAuthAppGroup",oauth_app_group_id, "OAuthClient",client_id, "OAuthApiToken",api_key, "OAuthInternalApiToken",token_value));
        }

        OAuthInternalApiTokenURI(Object oauth_app_group_id, Object client_id, Object api_key)
        {
            super("accounts", combine('/',"OAuthAppGroup",oauth_app_group_id, "OAuthClient",client_id, "OAuthApiToken",api_key, "OAuthInternalApiToken"));
        }

        /**
         * Rewraps a base URI without the auth header.
         */
        OAuthInternalApiTokenURI(URI uri)
        {
            super("accounts", uri.getUniqueResourceName());
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
        @Override
        public OAuthInternalApiTokenURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        /**
         * Narrowed to OAuthInternalApiToken; a mismatch throws ClassCastException.
         */
        @Override
        public OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken GET() throws ResourceException
        {
            return (OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken ) super.GET();
        }

        /**
         * Requires a runtime OAuthInternalApiToken[] array.
         */
        @Override
        public OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken[] GETS() throws ResourceException
        {
            return (OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken[])(OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken[]) super.GETS();
        }

        @Override
        public OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken[] next() throws ResourceException
        {
            return (OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken[])(OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken[]) super.next();
        }

        @Override
        public OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken[] previous() throws ResourceException
        {
            return (OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken[])(OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken[]) super.previous();
        }

        /**
         * Wraps the POST result and copies the auth header.
         */
        public OAuthInternalApiTokenURI POST(OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken m) throws ResourceException
        {
            URI uri = super.POST(m);
            return new OAuthInternalApiTokenURI(uri).setAuthHeader(getAuthHeader());
        }


        public OAuthInternalApiTokenURI PUT(OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken m) throws ResourceException
        {
            URI uri = super.PUT(m);
            return new OAuthInternalApiTokenURI(uri).setAuthHeader(getAuthHeader());
        }

        public OAuthInternalApiTokenURI POSTONPUT(OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken m) throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new OAuthInternalApiTokenURI(uri).setAuthHeader(getAuthHeader());
        }

        /**
         * Returns the stored internal API token row.
         */
        public OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken POSTnGET(OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken m) throws ResourceException
        {
            return (OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken)super.POSTnGET(m);
        }

        @Override
        public OAuthInternalApiTokenURI setQueryString(String queryStr)
        {
            return setQueryString(new OAuthInternalApiTokenURIQueryString(this, queryStr));
        }

        /**
         * Reparses a foreign query string as the typed class.
         */
        @Override
        public OAuthInternalApiTokenURI setQueryString(QueryString qs)
        {
            return setQueryString(qs.toString());
        }

        /**
         * Stores via super to avoid recursion.
         */
        public OAuthInternalApiTokenURI setQueryString(OAuthInternalApiTokenURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        /**
         * Lazily attaches the typed query string.
         */
        @Override
        public OAuthInternalApiTokenURIQueryString getQueryString()
        {
            if(!hasQueryString())
            {
                setQueryString(new OAuthInternalApiTokenURIQueryString(this));
            }
            return (OAuthInternalApiTokenURIQueryString)super.getQueryString();
        }

        /**
         * Typed handle from a self URL; the auth header is not copied.
         */
        public OAuthInternalApiTokenURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
            return new OAuthInternalApiTokenURI(uri);
        }

        /**
         * Typed builder owned by one OAuthInternalApiTokenURI.
         */
        public class OAuthInternalApiTokenURIQueryString extends QueryString
        {

            OAuthInternalApiTokenURI uri = null;

            public OAuthInternalApiTokenURIQueryString(OAuthInternalApiTokenURI uri)
            {
                super(uri);
                this.uri = uri;
            }

            public OAuthInternalApiTokenURIQueryString(OAuthInternalApiTokenURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = uri;
            }

            @Override
            public OAuthInternalApiTokenURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            @Override
            public OAuthInternalApiTokenURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            /**
             * Overrides build without the annotation; it stores this query and returns the URI.
             */
            public OAuthInternalApiTokenURI build()
            {
                return uri.setQueryString(this);
            }
        }
    }

    // Item path ending in OAuthAccessTokenOrgInfo and a zid, below one access token.
    public static OAuthAccessTokenOrgInfoURI getOAuthAccessTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object access_token, Object zid)
    {
        return new OAuthAccessTokenOrgInfoURI(oauth_app_group_id, client_id, access_token, zid);
    }

    // Collection of one access token's org info rows.
    public static OAuthAccessTokenOrgInfoURI getOAuthAccessTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object access_token)
    {
        return new OAuthAccessTokenOrgInfoURI(oauth_app_group_id, client_id, access_token);
    }

    // Org info of an access token, typed to OAuthAccessToken.OAuthAccessTokenOrgInfo; its table
    // adds ORG_TYPE.
    public static class OAuthAccessTokenOrgInfoURI extends URI
    {

        OAuthAccessTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object access_token, Object zid)
        {
            super("accounts", combine('/',"OAuthAppGroup",oauth_app_group_id, "OAuthClient",client_id, "OAuthAccessToken",access_token, "OAuthAccessTokenOrgInfo",zid));
        }

        OAuthAccessTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object access_token)
        {
            super("accounts", combine('/',"OAuthAppGroup",oauth_app_group_id, "OAuthClient",client_id, "OAuthAccessToken",access_token, "OAuthAccessTokenOrgInfo"));
        }

        /**
         * Rewraps a base URI, leaving the auth header unset.
         */
        OAuthAccessTokenOrgInfoURI(URI uri)
        {
            super("accounts", uri.getUniqueResourceName());
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
        @Override
        public OAuthAccessTokenOrgInfoURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        /**
         * Narrowed to OAuthAccessTokenOrgInfo; a mismatch throws ClassCastException.
         */
        @Override
        public OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo GET() throws ResourceException
        {
            return (OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo ) super.GET();
        }

        /**
         * Requires a runtime OAuthAccessTokenOrgInfo[] array.
         */
        @Override
        public OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo[] GETS() throws ResourceException
        {
            return (OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo[])(OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo[]) super.GETS();
        }

        @Override
        public OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo[] next() throws ResourceException
        {
            return (OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo[])(OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo[]) super.next();
        }

        @Override
        public OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo[] previous() throws ResourceException
        {
            return (OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo[])(OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo[]) super.previous();
        }

        /**
         * Wraps the POST result with the auth header copied.
         */
        public OAuthAccessTokenOrgInfoURI POST(OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo m) throws ResourceException
        {
            URI uri = super.POST(m);
            return new OAuthAccessTokenOrgInfoURI(uri).setAuthHeader(getAuthHeader());
        }


        public OAuthAccessTokenOrgInfoURI PUT(OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo m) throws ResourceException
        {
            URI uri = super.PUT(m);
            return new OAuthAccessTokenOrgInfoURI(uri).setAuthHeader(getAuthHeader());
        }

        public OAuthAccessTokenOrgInfoURI POSTONPUT(OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo m) throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new OAuthAccessTokenOrgInfoURI(uri).setAuthHeader(getAuthHeader());
        }

        /**
         * Returns the stored org info row.
         */
        public OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo POSTnGET(OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo m) throws ResourceException
        {
            return (OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo)super.POSTnGET(m);
        }

        @Override
        public OAuthAccessTokenOrgInfoURI setQueryString(String queryStr)
        {
            return setQueryString(new OAuthAccessTokenOrgInfoURIQueryString(this, queryStr));
        }

        /**
         * Rebuilds any QueryString as the typed class.
         */
        @Override
        public OAuthAccessTokenOrgInfoURI setQueryString(QueryString qs)
        {
            return setQueryString(qs.toString());
        }

        /**
         * super prevents this overload from calling itself.
         */
        public OAuthAccessTokenOrgInfoURI setQueryString(OAuthAccessTokenOrgInfoURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        /**
         * Creates the typed query string on first use.
         */
        @Override
        public OAuthAccessTokenOrgInfoURIQueryString getQueryString()
        {
            if(!hasQueryString())
            {
                setQueryString(new OAuthAccessTokenOrgInfoURIQueryString(this));
            }
            return (OAuthAccessTokenOrgInfoURIQueryString)super.getQueryString();
        }

        /**
         * Typed handle from a self URL, without the auth header.
         */
        public OAuthAccessTokenOrgInfoURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
            return new OAuthAccessTokenOrgInfoURI(uri);
        }

        /**
         * Query builder for access token org info.
         */
        public class OAuthAccessTokenOrgInfoURIQueryString extends QueryString
        {

            OAuthAccessTokenOrgInfoURI uri = null;

            public OAuthAccessTokenOrgInfoURIQueryString(OAuthAccessTokenOrgInfoURI uri)
            {
                super(uri);
                this.uri = uri;
            }

            public OAuthAccessTokenOrgInfoURIQueryString(OAuthAccessTokenOrgInfoURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = uri;
            }

            @Override
            public OAuthAccessTokenOrgInfoURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            @Override
            public OAuthAccessTokenOrgInfoURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            /**
             * Stores this query and returns the URI.
             */
            public OAuthAccessTokenOrgInfoURI build()
            {
                return uri.setQueryString(this);
            }
        }
    }
	// Refresh tokens of one client, typed to OAuthClient.OAuthRefreshToken; the scopes, org info,
	// key and internal token URIs all extend this path.
	public static class OAuthRefreshTokenURI extends URI
	{
		/**
		 * Item form; the refresh token is itself the last path segment.
		 */
		OAuthRefreshTokenURI(Object oauth_app_group_id,Object client_id,Object refresh_token)
		{
			super("accounts",combine('/',new Object[]{"OAuthAppGroup",oauth_app_group_id,"OAuthClient",client_id,"OAuthRefreshToken",refresh_token}));
		}
		/**
		 * Collection form ending at OAuthRefreshToken.
		 */
		OAuthRefreshTokenURI(Object oauth_app_group_id,Object client_id)
		{
			super("accounts",combine('/',new Object[]{"OAuthAppGroup",oauth_app_group_id,"OAuthClient",client_id,"OAuthRefreshToken"}));
		}
		/**
		 * Rewraps a base URI; the auth header is set afterwards.
		 */
		OAuthRefreshTokenURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public OAuthRefreshTokenURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Narrowed to OAuthRefreshToken; a mismatch throws ClassCastException.
		 */
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken GET() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken)super.GET();
		}
		/**
		 * Requires a runtime OAuthRefreshToken[] array.
		 */
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[] GETS() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[])super.GETS();
		}
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[] next() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[])super.next();
		}
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[] previous() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[])super.previous();
		}
		/**
		 * Wraps the POST result and copies the auth header.
		 */
		public OAuthRefreshTokenURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new OAuthRefreshTokenURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Wraps the PUT result and copies the auth header.
		 */
		public OAuthRefreshTokenURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new OAuthRefreshTokenURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthRefreshTokenURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new OAuthRefreshTokenURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Returns the stored refresh token row.
		 */
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken m) throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken)super.POSTnGET(m);
		}
		@Override
		public OAuthRefreshTokenURI setQueryString(String queryStr)
		{
			return setQueryString(new OAuthRefreshTokenURIQueryString(this,queryStr));
		}
		/**
		 * Reparses any QueryString into the typed class.
		 */
		@Override
		public OAuthRefreshTokenURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		/**
		 * Stores via super to avoid recursion.
		 */
		public OAuthRefreshTokenURI setQueryString(OAuthRefreshTokenURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		/**
		 * Ensures a typed query string exists before the downcast.
		 */
		@Override
		public OAuthRefreshTokenURIQueryString getQueryString()
		{
			// Same test as !hasQueryString(), written as a comparison.
			if(hasQueryString()==false)
			{
				setQueryString(new OAuthRefreshTokenURIQueryString(this));
			}
			return (OAuthRefreshTokenURIQueryString)super.getQueryString();
		}
		/**
		 * Typed handle from a self URL; set the auth header again.
		 */
		public OAuthRefreshTokenURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl); 
			return new OAuthRefreshTokenURI(uri);
		}
		/**
		 * Typed builder owned by one OAuthRefreshTokenURI.
		 */
		public class OAuthRefreshTokenURIQueryString extends QueryString
		{
			OAuthRefreshTokenURI uri = null;
			public OAuthRefreshTokenURIQueryString(OAuthRefreshTokenURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			public OAuthRefreshTokenURIQueryString(OAuthRefreshTokenURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri=uri;
			}
			@Override
			public OAuthRefreshTokenURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			@Override
			public OAuthRefreshTokenURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			/**
			 * Stores this query and returns the URI.
			 */
			@Override
			public OAuthRefreshTokenURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	// Item path ending in OAuthJavaScriptDomains and domain_apl, the same name as the DOMAIN_APL
	// column.
	public static OAuthJavaScriptDomainsURI getOAuthJavaScriptDomainsURI(Object oauth_app_group_id,Object client_id,Object domain_apl) { return new OAuthJavaScriptDomainsURI(oauth_app_group_id,client_id,domain_apl); }

	// Collection of one client's JavaScript domain rows.
	public static OAuthJavaScriptDomainsURI getOAuthJavaScriptDomainsURI(Object oauth_app_group_id,Object client_id) { return new OAuthJavaScriptDomainsURI(oauth_app_group_id,client_id); }

	// JavaScript domains of one client, typed to OAuthClient.OAuthJavaScriptDomains.
	public static class OAuthJavaScriptDomainsURI extends URI
	{
		OAuthJavaScriptDomainsURI(Object oauth_app_group_id,Object client_id,Object domain_apl)
		{
			super("accounts",combine('/',new Object[]{"OAuthAppGroup",oauth_app_group_id,"OAuthClient",client_id,"OAuthJavaScriptDomains",domain_apl}));
		}
		OAuthJavaScriptDomainsURI(Object oauth_app_group_id,Object client_id)
		{
			super("accounts",combine('/',new Object[]{"OAuthAppGroup",oauth_app_group_id,"OAuthClient",client_id,"OAuthJavaScriptDomains"}));
		}
		/**
		 * Rewraps a base URI without its auth header.
		 */
		OAuthJavaScriptDomainsURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public OAuthJavaScriptDomainsURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Narrowed to OAuthJavaScriptDomains; a mismatch throws ClassCastException.
		 */
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains GET() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains)super.GET();
		}
		/**
		 * Requires a runtime OAuthJavaScriptDomains[] array.
		 */
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains[] GETS() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains[])super.GETS();
		}
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains[] next() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains[])super.next();
		}
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains[] previous() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains[])super.previous();
		}
		/**
		 * Wraps the POST result and reattaches the auth header.
		 */
		public OAuthJavaScriptDomainsURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new OAuthJavaScriptDomainsURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthJavaScriptDomainsURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new OAuthJavaScriptDomainsURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * POSTONPUT with the same typed wrap.
		 */
		public OAuthJavaScriptDomainsURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new OAuthJavaScriptDomainsURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Returns the stored domain row.
		 */
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains m) throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains)super.POSTnGET(m);
		}
		@Override
		public OAuthJavaScriptDomainsURI setQueryString(String queryStr)
		{
			return setQueryString(new OAuthJavaScriptDomainsURIQueryString(this,queryStr));
		}
		/**
		 * Rebuilds any QueryString as the typed class via its text.
		 */
		@Override
		public OAuthJavaScriptDomainsURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		/**
		 * super avoids this overload calling itself.
		 */
		public OAuthJavaScriptDomainsURI setQueryString(OAuthJavaScriptDomainsURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		/**
		 * Creates the typed query string when none is stored.
		 */
		@Override
		public OAuthJavaScriptDomainsURIQueryString getQueryString()
		{
			if(hasQueryString()==false)
			{
				setQueryString(new OAuthJavaScriptDomainsURIQueryString(this));
			}
			return (OAuthJavaScriptDomainsURIQueryString)super.getQueryString();
		}
		/**
		 * Typed handle from a self URL, without the auth header.
		 */
		public OAuthJavaScriptDomainsURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl); 
			return new OAuthJavaScriptDomainsURI(uri);
		}
		/**
		 * Query builder bound to one OAuthJavaScriptDomainsURI.
		 */
		public class OAuthJavaScriptDomainsURIQueryString extends QueryString
		{
			OAuthJavaScriptDomainsURI uri = null;
			public OAuthJavaScriptDomainsURIQueryString(OAuthJavaScriptDomainsURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			public OAuthJavaScriptDomainsURIQueryString(OAuthJavaScriptDomainsURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri=uri;
			}
			@Override
			public OAuthJavaScriptDomainsURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			@Override
			public OAuthJavaScriptDomainsURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			/**
			 * Stores this query and returns the URI.
			 */
			@Override
			public OAuthJavaScriptDomainsURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	// Item path of one client version: OAuthAppGroup, group, OAuthClient, client,
	// OAuthClientVersion, version_id.
	public static OAuthClientVersionURI getOAuthClientVersionURI(Object oauth_app_group_id,Object client_id,Object version_id) { return new OAuthClientVersionURI(oauth_app_group_id,client_id,version_id); }

	// Collection of a client's versions.
	public static OAuthClientVersionURI getOAuthClientVersionURI(Object oauth_app_group_id,Object client_id) { return new OAuthClientVersionURI(oauth_app_group_id,client_id); }

	/**
	 * The scopes of a client version: GETS gives OAuthClientVersion.OAuthClientVersionScopes rows.
	 */
	public static URI getOAuthClientVersionScopesURI(Object oauth_app_group_id, Object client_id, Object version_id) {
		// Builds a plain base URI, so GET and GETS here return the base types and callers cast the
		// results themselves; the path adds OAuthClientVersionScopes after the version id.
		return new URI("accounts", URI.combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthClientVersion", version_id, "OAuthClientVersionScopes"})); //No I18N
	}

	/**
	 * The versions of a client, under the client: GET and GETS give
	 * OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientVersion rows.
	 */
	public static class OAuthClientVersionURI extends URI
	{
		/**
		 * This class defines only its two paths; verbs and query strings come straight from the
		 * base URI with base return types.
		 */
		OAuthClientVersionURI(Object oauth_app_group_id,Object client_id,Object version_id)
		{
			super("accounts",combine('/',new Object[]{"OAuthAppGroup",oauth_app_group_id,"OAuthClient",client_id,"OAuthClientVersion",version_id}));
		}
		/**
		 * Collection form ending at OAuthClientVersion.
		 */
		OAuthClientVersionURI(Object oauth_app_group_id,Object client_id)
		{
			super("accounts",combine('/',new Object[]{"OAuthAppGroup",oauth_app_group_id,"OAuthClient",client_id,"OAuthClientVersion"}));
		}
	}

	// Top-level item path OAuthKeys/<key_id>, not nested under any app group.
	public static OAuthKeysURI getOAuthKeysURI(Object key_id) { return new OAuthKeysURI(key_id); }

	// Collection of every OAuthKeys row.
	public static OAuthKeysURI getOAuthKeysURI() { return new OAuthKeysURI(); }

	// Key rows at the top level of the accounts service, typed to OAuthResourceProto.OAuthKeys.
	public static class OAuthKeysURI extends URI
	{
		OAuthKeysURI(Object key_id)
		{
			super("accounts",combine('/',new Object[]{"OAuthKeys",key_id}));
		}
		OAuthKeysURI()
		{
			super("accounts",combine('/',new Object[]{"OAuthKeys"}));
		}
		/**
		 * Rewraps a base URI, leaving the auth header unset.
		 */
		OAuthKeysURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public OAuthKeysURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Narrowed to OAuthKeys; a mismatch throws ClassCastException.
		 */
		@Override
		public OAuthResourceProto.OAuthKeys GET() throws ResourceException
		{
			return (OAuthResourceProto.OAuthKeys)super.GET();
		}
		/**
		 * Requires a runtime OAuthKeys[] array.
		 */
		@Override
		public OAuthResourceProto.OAuthKeys[] GETS() throws ResourceException
		{
			return (OAuthResourceProto.OAuthKeys[])(OAuthResourceProto.OAuthKeys[])super.GETS();
		}
		@Override
		public OAuthResourceProto.OAuthKeys[] next() throws ResourceException
		{
			return (OAuthResourceProto.OAuthKeys[])(OAuthResourceProto.OAuthKeys[])super.next();
		}
		@Override
		public OAuthResourceProto.OAuthKeys[] previous() throws ResourceException
		{
			return (OAuthResourceProto.OAuthKeys[])(OAuthResourceProto.OAuthKeys[])super.previous();
		}
		/**
		 * Wraps the POST result and copies the auth header.
		 */
		public OAuthKeysURI POST(OAuthResourceProto.OAuthKeys m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new OAuthKeysURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Wraps the PUT result and copies the auth header.
		 */
		public OAuthKeysURI PUT(OAuthResourceProto.OAuthKeys m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new OAuthKeysURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthKeysURI POSTONPUT(OAuthResourceProto.OAuthKeys m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new OAuthKeysURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Returns the stored key row.
		 */
		public OAuthResourceProto.OAuthKeys POSTnGET(OAuthResourceProto.OAuthKeys m) throws ResourceException
		{
			return (OAuthResourceProto.OAuthKeys)super.POSTnGET(m);
		}
		@Override
		public OAuthKeysURI setQueryString(String queryStr)
		{
			return setQueryString(new OAuthKeysURIQueryString(this,queryStr));
		}
		/**
		 * Reparses any QueryString into the typed class.
		 */
		@Override
		public OAuthKeysURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		/**
		 * Stores via super to avoid recursion.
		 */
		public OAuthKeysURI setQueryString(OAuthKeysURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		/**
		 * Lazily creates the typed query string.
		 */
		@Override
		public OAuthKeysURIQueryString getQueryString()
		{
			if(hasQueryString()==false)
			{
				setQueryString(new OAuthKeysURIQueryString(this));
			}
			return (OAuthKeysURIQueryString)super.getQueryString();
		}
		/**
		 * Typed handle from a self URL; the auth header is not copied.
		 */
		public OAuthKeysURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl); 
			return new OAuthKeysURI(uri);
		}
		/**
		 * Typed builder owned by one OAuthKeysURI.
		 */
		public class OAuthKeysURIQueryString extends QueryString
		{
			OAuthKeysURI uri = null;
			public OAuthKeysURIQueryString(OAuthKeysURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			public OAuthKeysURIQueryString(OAuthKeysURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri=uri;
			}
			@Override
			public OAuthKeysURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			@Override
			public OAuthKeysURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			/**
			 * Stores this query and returns the URI.
			 */
			@Override
			public OAuthKeysURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	// Top-level item path OAuthMobileAppDetails/<app_name>.
	public static OAuthMobileAppDetailsURI getOAuthMobileAppDetailsURI(Object app_name) { return new OAuthMobileAppDetailsURI(app_name); }

	// Collection of all mobile app details rows.
	public static OAuthMobileAppDetailsURI getOAuthMobileAppDetailsURI() { return new OAuthMobileAppDetailsURI(); }
	// Mobile app details at the top level, typed to OAuthResourceProto.OAuthMobileAppDetails.
	public static class OAuthMobileAppDetailsURI extends URI
	{
		/**
		 * Segments go to combine directly; the app name is the only variable segment.
		 */
		OAuthMobileAppDetailsURI(Object app_name)
		{
			super("accounts", combine('/',"OAuthMobileAppDetails",app_name));
		}
		
		OAuthMobileAppDetailsURI()
		{
			super("accounts", combine('/',"OAuthMobileAppDetails"));
		}
		
		/**
		 * Rewraps a base URI; the explicit this. prefix changes nothing.
		 */
		OAuthMobileAppDetailsURI(URI uri )
		{
			super("accounts",uri.getUniqueResourceName());
			this.setQueryString((com.zoho.resource.QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public OAuthMobileAppDetailsURI setAuthHeader(com.zoho.resource.AuthHeader _authHeader)
		{
			super.setAuthHeader(_authHeader);
			return this;
		}
		
		/**
		 * Narrowed to OAuthMobileAppDetails; a mismatch throws ClassCastException.
		 */
		@Override
		public OAuthResourceProto.OAuthMobileAppDetails GET() throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthMobileAppDetails) super.GET();
		}
		
		/**
		 * Requires a runtime OAuthMobileAppDetails[] array.
		 */
		@Override
		public OAuthResourceProto.OAuthMobileAppDetails[] GETS() throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthMobileAppDetails[]) super.GETS();
		}
		
		@Override
		public OAuthResourceProto.OAuthMobileAppDetails[] next() throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthMobileAppDetails[]) super.next();
		}
		
		@Override
		public OAuthResourceProto.OAuthMobileAppDetails[] previous() throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthMobileAppDetails[]) super.previous();
		}
		
		/**
		 * Wraps the POST result and copies the auth header.
		 */
		public OAuthMobileAppDetailsURI POST(OAuthResourceProto.OAuthMobileAppDetails m) throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri=super.POST(m);
			return new OAuthMobileAppDetailsURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public OAuthMobileAppDetailsURI PUT(OAuthResourceProto.OAuthMobileAppDetails m) throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri=super.PUT(m);
			return new OAuthMobileAppDetailsURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public OAuthMobileAppDetailsURI POSTONPUT(OAuthResourceProto.OAuthMobileAppDetails m) throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri=super.POSTONPUT(m);
			return new OAuthMobileAppDetailsURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Returns the stored details row.
		 */
		public OAuthResourceProto.OAuthMobileAppDetails POSTnGET(OAuthResourceProto.OAuthMobileAppDetails m) throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthMobileAppDetails) super.POSTnGET(m);
		}
		
		@Override
		public OAuthMobileAppDetailsURI setQueryString(String queryStr)
		{
			return setQueryString(new OAuthMobileAppDetailsURIQueryString(this,queryStr));
		}
		
		/**
		 * Reparses a foreign query string as the typed class.
		 */
		@Override
		public OAuthMobileAppDetailsURI setQueryString(com.zoho.resource.QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		/**
		 * super stops this overload from recursing.
		 */
		public OAuthMobileAppDetailsURI setQueryString(OAuthMobileAppDetailsURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		/**
		 * Unbraced if: only the creation is conditional, and the downcast always runs.
		 */
		@Override
		public OAuthMobileAppDetailsURIQueryString getQueryString()
		{
			if(!this.hasQueryString())
				this.setQueryString(new OAuthMobileAppDetailsURIQueryString(this));
			
			return (OAuthMobileAppDetailsURIQueryString) super.getQueryString();
		}
		
		/**
		 * Typed query builder declared before getInstance; member order does not matter in Java.
		 */
		public class OAuthMobileAppDetailsURIQueryString extends com.zoho.resource.QueryString
		{
			OAuthMobileAppDetailsURI uri=null;
			
			public OAuthMobileAppDetailsURIQueryString(OAuthMobileAppDetailsURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			
			public OAuthMobileAppDetailsURIQueryString(OAuthMobileAppDetailsURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri=uri;
			}
			
			@Override
			public OAuthMobileAppDetailsURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			@Override
			public OAuthMobileAppDetailsURIQueryString setCriteria( Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			
			/**
			 * Stores this query and returns the URI.
			 */
			@Override
			public OAuthMobileAppDetailsURI build()
			{
				return uri.setQueryString(this);
			}
		}
		
		/**
		 * Typed handle from a self URL, without the auth header.
		 */
		public OAuthMobileAppDetailsURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return new OAuthMobileAppDetailsURI(uri);
		}
	}
	
	// Top-level item path OAuthMobileAudience/<audience_group_id>; the id is the group id, not
	// AUDIENCE_ID.
	public static OAuthMobileAudienceURI getOAuthMobileAudienceURI(Object audience_group_id)
	{
		return new OAuthMobileAudienceURI(audience_group_id);
	}
	
	// Collection of all mobile audience rows.
	public static OAuthMobileAudienceURI getOAuthMobileAudienceURI()
	{
		return new OAuthMobileAudienceURI();
	}
	
	// Mobile audience rows, typed to OAuthResourceProto.OAuthMobileAudience.
	public static class OAuthMobileAudienceURI extends URI
	{
		OAuthMobileAudienceURI(Object audience_group_id)
		{
			super("accounts", combine('/',"OAuthMobileAudience",audience_group_id));
		}
		
		OAuthMobileAudienceURI()
		{
			super("accounts", combine('/',"OAuthMobileAudience"));
		}
		
		/**
		 * Rewraps a base URI without its auth header.
		 */
		OAuthMobileAudienceURI(URI uri )
		{
			super("accounts",uri.getUniqueResourceName());
			this.setQueryString((com.zoho.resource.QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public OAuthMobileAudienceURI setAuthHeader(com.zoho.resource.AuthHeader _authHeader)
		{
			super.setAuthHeader(_authHeader);
			return this;
		}
		
		/**
		 * Narrowed to OAuthMobileAudience; a mismatch throws ClassCastException.
		 */
		@Override
		public OAuthResourceProto.OAuthMobileAudience GET() throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthMobileAudience) super.GET();
		}
		
		/**
		 * Requires a runtime OAuthMobileAudience[] array.
		 */
		@Override
		public OAuthResourceProto.OAuthMobileAudience[] GETS() throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthMobileAudience[]) super.GETS();
		}
		
		@Override
		public OAuthResourceProto.OAuthMobileAudience[] next() throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthMobileAudience[]) super.next();
		}
		
		@Override
		public OAuthResourceProto.OAuthMobileAudience[] previous() throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthMobileAudience[]) super.previous();
		}
		
		/**
		 * Wraps the POST result and reattaches the auth header.
		 */
		public OAuthMobileAudienceURI POST(OAuthResourceProto.OAuthMobileAudience m) throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri=super.POST(m);
			return new OAuthMobileAudienceURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public OAuthMobileAudienceURI PUT(OAuthResourceProto.OAuthMobileAudience m) throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri=super.PUT(m);
			return new OAuthMobileAudienceURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public OAuthMobileAudienceURI POSTONPUT(OAuthResourceProto.OAuthMobileAudience m) throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri=super.POSTONPUT(m);
			return new OAuthMobileAudienceURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Returns the stored audience row.
		 */
		public OAuthResourceProto.OAuthMobileAudience POSTnGET(OAuthResourceProto.OAuthMobileAudience m) throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthMobileAudience) super.POSTnGET(m);
		}
		
		@Override
		public OAuthMobileAudienceURI setQueryString(String queryStr)
		{
			return setQueryString(new OAuthMobileAudienceURIQueryString(this,queryStr));
		}
		
		/**
		 * Rebuilds any QueryString as the typed class.
		 */
		@Override
		public OAuthMobileAudienceURI setQueryString(com.zoho.resource.QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		/**
		 * Stores via super to avoid recursion.
		 */
		public OAuthMobileAudienceURI setQueryString(OAuthMobileAudienceURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		/**
		 * Creates the typed query string when none is set.
		 */
		@Override
		public OAuthMobileAudienceURIQueryString getQueryString()
		{
			if(!this.hasQueryString())
				this.setQueryString(new OAuthMobileAudienceURIQueryString(this));
			
			return (OAuthMobileAudienceURIQueryString) super.getQueryString();
		}
		
		/**
		 * Query builder bound to one OAuthMobileAudienceURI.
		 */
		public class OAuthMobileAudienceURIQueryString extends com.zoho.resource.QueryString
		{
			OAuthMobileAudienceURI uri=null;
			
			public OAuthMobileAudienceURIQueryString(OAuthMobileAudienceURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			
			public OAuthMobileAudienceURIQueryString(OAuthMobileAudienceURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri=uri;
			}
			
			@Override
			public OAuthMobileAudienceURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			@Override
			public OAuthMobileAudienceURIQueryString setCriteria( Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			
			/**
			 * Stores this query and returns the URI.
			 */
			@Override
			public OAuthMobileAudienceURI build()
			{
				return uri.setQueryString(this);
			}
		}
		
		/**
		 * Typed handle from a self URL; set the auth header again.
		 */
		public OAuthMobileAudienceURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return new OAuthMobileAudienceURI(uri);
		}
	}
	
	// Top-level item path OAuthZID/<zid>, also the prefix of UserRestrictedScopeURI.
	public static OAuthZIDURI getOAuthZIDURI(Object zid)
	{
		return new OAuthZIDURI(zid);
	}
	
	// Collection of all OAuthZID rows.
	public static OAuthZIDURI getOAuthZIDURI()
	{
		return new OAuthZIDURI();
	}
	
	// OAuthZID rows, typed to OAuthResourceProto.OAuthZID.
	public static class OAuthZIDURI extends URI
	{
		OAuthZIDURI(Object zid)
		{
			super("accounts", combine('/',"OAuthZID",zid));
		}
		
		OAuthZIDURI()
		{
			super("accounts", combine('/',"OAuthZID"));
		}
		
		/**
		 * Rewraps a base URI, leaving the auth header unset.
		 */
		OAuthZIDURI(URI uri )
		{
			super("accounts",uri.getUniqueResourceName());
			this.setQueryString((com.zoho.resource.QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public OAuthZIDURI setAuthHeader(com.zoho.resource.AuthHeader _authHeader)
		{
			super.setAuthHeader(_authHeader);
			return this;
		}
		
		/**
		 * Narrowed to OAuthZID; a mismatch throws ClassCastException.
		 */
		@Override
		public OAuthResourceProto.OAuthZID GET() throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthZID) super.GET();
		}
		
		/**
		 * Requires a runtime OAuthZID[] array.
		 */
		@Override
		public OAuthResourceProto.OAuthZID[] GETS() throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthZID[]) super.GETS();
		}
		
		@Override
		public OAuthResourceProto.OAuthZID[] next() throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthZID[]) super.next();
		}
		
		@Override
		public OAuthResourceProto.OAuthZID[] previous() throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthZID[]) super.previous();
		}
		
		/**
		 * Wraps the POST result and copies the auth header.
		 */
		public OAuthZIDURI POST(OAuthResourceProto.OAuthZID m) throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri=super.POST(m);
			return new OAuthZIDURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public OAuthZIDURI PUT(OAuthResourceProto.OAuthZID m) throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri=super.PUT(m);
			return new OAuthZIDURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public OAuthZIDURI POSTONPUT(OAuthResourceProto.OAuthZID m) throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri=super.POSTONPUT(m);
			return new OAuthZIDURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Returns the stored zid row.
		 */
		public OAuthResourceProto.OAuthZID POSTnGET(OAuthResourceProto.OAuthZID m) throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthZID) super.POSTnGET(m);
		}
		
		@Override
		public OAuthZIDURI setQueryString(String queryStr)
		{
			return setQueryString(new OAuthZIDURIQueryString(this,queryStr));
		}
		
		/**
		 * Reparses any QueryString into the typed class.
		 */
		@Override
		public OAuthZIDURI setQueryString(com.zoho.resource.QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		/**
		 * super avoids re-selecting this overload.
		 */
		public OAuthZIDURI setQueryString(OAuthZIDURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		/**
		 * Lazily attaches the typed query string.
		 */
		@Override
		public OAuthZIDURIQueryString getQueryString()
		{
			if(!this.hasQueryString())
				this.setQueryString(new OAuthZIDURIQueryString(this));
			
			return (OAuthZIDURIQueryString) super.getQueryString();
		}
		
		/**
		 * Typed builder owned by one OAuthZIDURI.
		 */
		public class OAuthZIDURIQueryString extends com.zoho.resource.QueryString
		{
			OAuthZIDURI uri=null;
			
			public OAuthZIDURIQueryString(OAuthZIDURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			
			public OAuthZIDURIQueryString(OAuthZIDURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri=uri;
			}
			
			@Override
			public OAuthZIDURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			@Override
			public OAuthZIDURIQueryString setCriteria( Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			
			/**
			 * Stores this query and returns the URI.
			 */
			@Override
			public OAuthZIDURI build()
			{
				return uri.setQueryString(this);
			}
		}
		
		/**
		 * Typed handle from a self URL, without the auth header.
		 */
		public OAuthZIDURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return new OAuthZIDURI(uri);
		}
	}
	
	// Item path OAuthZID/<zid>/UserRestrictedScope/<scope_id>, e.g. ("z1", "s2") gives
	// OAuthZID/z1/UserRestrictedScope/s2.
	public static UserRestrictedScopeURI getUserRestrictedScopeURI(Object zid, Object scope_id)
	{
		return new UserRestrictedScopeURI(zid,scope_id);
	}
	
	// Collection of the restricted scopes of one zid.
	public static UserRestrictedScopeURI getUserRestrictedScopeURI(Object zid)
	{
		return new UserRestrictedScopeURI(zid);
	}
	
	// Restricted scopes nested under one OAuthZID row, typed to OAuthZID.UserRestrictedScope.
	public static class UserRestrictedScopeURI extends URI
	{
		UserRestrictedScopeURI(Object zid, Object scope_id)
		{
			super("accounts", combine('/',"OAuthZID",zid,"UserRestrictedScope",scope_id));
		}
		
		UserRestrictedScopeURI(Object zid)
		{
			super("accounts", combine('/',"OAuthZID",zid,"UserRestrictedScope"));
		}
		
		/**
		 * Rewraps a base URI without the auth header.
		 */
		UserRestrictedScopeURI(URI uri )
		{
			super("accounts",uri.getUniqueResourceName());
			this.setQueryString((com.zoho.resource.QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public UserRestrictedScopeURI setAuthHeader(com.zoho.resource.AuthHeader _authHeader)
		{
			super.setAuthHeader(_authHeader);
			return this;
		}
		
		/**
		 * Narrowed to UserRestrictedScope; a mismatch throws ClassCastException.
		 */
		@Override
		public OAuthResourceProto.OAuthZID.UserRestrictedScope GET() throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthZID.UserRestrictedScope) super.GET();
		}
		
		/**
		 * Requires a runtime UserRestrictedScope[] array.
		 */
		@Override
		public OAuthResourceProto.OAuthZID.UserRestrictedScope[] GETS() throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthZID.UserRestrictedScope[]) super.GETS();
		}
		
		@Override
		public OAuthResourceProto.OAuthZID.UserRestrictedScope[] next() throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthZID.UserRestrictedScope[]) super.next();
		}
		
		@Override
		public OAuthResourceProto.OAuthZID.UserRestrictedScope[] previous() throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthZID.UserRestrictedScope[]) super.previous();
		}
		
		/**
		 * Wraps the POST result and copies the auth header.
		 */
		public UserRestrictedScopeURI POST(OAuthResourceProto.OAuthZID.UserRestrictedScope m) throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri=super.POST(m);
			return new UserRestrictedScopeURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public UserRestrictedScopeURI PUT(OAuthResourceProto.OAuthZID.UserRestrictedScope m) throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri=super.PUT(m);
			return new UserRestrictedScopeURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public UserRestrictedScopeURI POSTONPUT(OAuthResourceProto.OAuthZID.UserRestrictedScope m) throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri=super.POSTONPUT(m);
			return new UserRestrictedScopeURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Returns the stored restricted scope row.
		 */
		public OAuthResourceProto.OAuthZID.UserRestrictedScope POSTnGET(OAuthResourceProto.OAuthZID.UserRestrictedScope m) throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthZID.UserRestrictedScope) super.POSTnGET(m);
		}
		
		@Override
		public UserRestrictedScopeURI setQueryString(String queryStr)
		{
			return setQueryString(new UserRestrictedScopeURIQueryString(this,queryStr));
		}
		
		/**
		 * Rebuilds any QueryString as the typed class via toString.
		 */
		@Override
		public UserRestrictedScopeURI setQueryString(com.zoho.resource.QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		/**
		 * Stores via super so the call does not recurse.
		 */
		public UserRestrictedScopeURI setQueryString(UserRestrictedScopeURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		/**
		 * Creates the typed query string on first use.
		 */
		@Override
		public UserRestrictedScopeURIQueryString getQueryString()
		{
			if(!this.hasQueryString())
				this.setQueryString(new UserRestrictedScopeURIQueryString(this));
			
			return (UserRestrictedScopeURIQueryString) super.getQueryString();
		}
		
		/**
		 * Query builder bound to one UserRestrictedScopeURI.
		 */
		public class UserRestrictedScopeURIQueryString extends com.zoho.resource.QueryString
		{
			UserRestrictedScopeURI uri=null;
			
			public UserRestrictedScopeURIQueryString(UserRestrictedScopeURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			
			public UserRestrictedScopeURIQueryString(UserRestrictedScopeURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri=uri;
			}
			
			@Override
			public UserRestrictedScopeURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			@Override
			public UserRestrictedScopeURIQueryString setCriteria( Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			
			/**
			 * Stores this query and returns the URI.
			 */
			@Override
			public UserRestrictedScopeURI build()
			{
				return uri.setQueryString(this);
			}
		}
		
		/**
		 * Typed handle from a self URL; the auth header is not copied.
		 */
		public UserRestrictedScopeURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return new UserRestrictedScopeURI(uri);
		}
	}
	
	// Top-level item path AuthtoOAuth/<client_id>, separate from the app-group tree.
	public static AuthtoOAuthURI getAuthtoOAuthURI(Object client_id)
	{
		return new AuthtoOAuthURI(client_id);
	}
	
	// Collection of all AuthtoOAuth rows.
	public static AuthtoOAuthURI getAuthtoOAuthURI()
	{
		return new AuthtoOAuthURI();
	}
	// AuthtoOAuth rows, typed to OAuthResourceProto.AuthtoOAuth; its overrides carry no @Override
	// but still override the base methods.
	public static class AuthtoOAuthURI extends URI
	{
		AuthtoOAuthURI(Object client_id)
		{
			super("accounts", URI.combine('/', new Object[]{"AuthtoOAuth", client_id}));
		}
		AuthtoOAuthURI()
		{
			super("accounts", URI.combine('/', new Object[]{"AuthtoOAuth"}));
		}
		/**
		 * Rewraps a base URI, leaving the auth header unset.
		 */
		AuthtoOAuthURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		/**
		 * Returns this for chaining, like the annotated versions elsewhere.
		 */
		public AuthtoOAuthURI setAuthHeader(AuthHeader auth)
		{
			super.setAuthHeader(auth);
			return this;
		}

		/**
		 * Narrowed to AuthtoOAuth; a mismatch throws ClassCastException.
		 */
		public OAuthResourceProto.AuthtoOAuth GET() throws ResourceException
		{
			return (OAuthResourceProto.AuthtoOAuth) super.GET();
		}

		/**
		 * Requires a runtime AuthtoOAuth[] array.
		 */
		public OAuthResourceProto.AuthtoOAuth[] GETS() throws ResourceException
		{
			return (OAuthResourceProto.AuthtoOAuth[]) super.GETS();
		}

		public OAuthResourceProto.AuthtoOAuth[] next() throws ResourceException
		{
			return (OAuthResourceProto.AuthtoOAuth[]) super.next();
		}

		public OAuthResourceProto.AuthtoOAuth[] previous() throws ResourceException
		{
			return (OAuthResourceProto.AuthtoOAuth[]) super.previous();
		}

		/**
		 * Wraps the POST result in this class and copies the auth header.
		 */
		public AuthtoOAuthURI POST(OAuthResourceProto.AuthtoOAuth m) throws ResourceException
		{
			URI saveres = super.POST(m);
			return new AuthtoOAuthURI(saveres).setAuthHeader(this.getAuthHeader());
		}

		public AuthtoOAuthURI PUT(OAuthResourceProto.AuthtoOAuth m) throws ResourceException
		{
			URI saveres = super.PUT(m);
			return new AuthtoOAuthURI(saveres).setAuthHeader(this.getAuthHeader());
		}

		public AuthtoOAuthURI POSTONPUT(OAuthResourceProto.AuthtoOAuth m) throws ResourceException
		{
			URI saveres = super.POSTONPUT(m);
			return new AuthtoOAuthURI(saveres).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * Returns the stored AuthtoOAuth row.
		 */
		public OAuthResourceProto.AuthtoOAuth POSTnGET(OAuthResourceProto.AuthtoOAuth m) throws ResourceException
		{
			return (OAuthResourceProto.AuthtoOAuth) super.POSTnGET(m);
		}

		public AuthtoOAuthURI setQueryString(String queryString)
		{
			return setQueryString(new AuthtoOAuthURIQueryString(this, queryString));
		}

		/**
		 * Reparses any QueryString into the typed class.
		 */
		public AuthtoOAuthURI setQueryString(QueryString queryString)
		{
			return setQueryString(queryString.toString());
		}

		/**
		 * Stores via super to avoid recursion.
		 */
		public AuthtoOAuthURI setQueryString(AuthtoOAuthURIQueryString queryString)
		{
			super.setQueryString(queryString);
			return this;
		}

		/**
		 * Lazily creates the typed query string.
		 */
		public AuthtoOAuthURIQueryString getQueryString()
		{
			if (!hasQueryString())
			{
				setQueryString(new AuthtoOAuthURIQueryString(this));
			}
			return (AuthtoOAuthURIQueryString) super.getQueryString();
		}

		/**
		 * Despite the parameter name id, the value is passed to URI.getInstance as a self URL; the
		 * auth header is not copied.
		 */
		public AuthtoOAuthURI getInstance(String id)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),id);
			return new AuthtoOAuthURI(uri);
		}

		/**
		 * Typed builder owned by one AuthtoOAuthURI.
		 */
		public class AuthtoOAuthURIQueryString extends QueryString
		{
			AuthtoOAuthURI uri = null;

			public AuthtoOAuthURIQueryString(AuthtoOAuthURI u)
			{
				super(u);
				this.uri = u;
			}

			public AuthtoOAuthURIQueryString(AuthtoOAuthURI u, String qs)
			{
				super(u, qs);
				this.uri = u;
			}

			/**
			 * start and range are passed to the base setLimit in that order, the same as
			 * startIndex and noOfResults elsewhere.
			 */
			public AuthtoOAuthURIQueryString setLimit(int start, int range)
			{
				super.setLimit(start, range);
				return this;
			}

			public AuthtoOAuthURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Stores this query and returns the URI.
			 */
			public AuthtoOAuthURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	// Top-level item path AuthTokenDeletion/<isc_ticket>.
	public static AuthTokenDeletionURI getAuthTokenDeletionURI(Object isc_ticket)
	{
		return new AuthTokenDeletionURI(isc_ticket);
	}

	// Collection of all AuthTokenDeletion rows.
	public static AuthTokenDeletionURI getAuthTokenDeletionURI()
	{
		return new AuthTokenDeletionURI();
	}

	// AuthTokenDeletion rows, typed to OAuthResourceProto.AuthTokenDeletion.
	public static class AuthTokenDeletionURI extends URI
	{
		AuthTokenDeletionURI(Object isc_ticket)
		{
			super("accounts", URI.combine('/', new Object[]{"AuthTokenDeletion", isc_ticket}));
		}
		AuthTokenDeletionURI()
		{
			super("accounts", URI.combine('/', new Object[]{"AuthTokenDeletion"}));
		}
		/**
		 * Rewraps a base URI without its auth header.
		 */
		AuthTokenDeletionURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public AuthTokenDeletionURI setAuthHeader(AuthHeader auth)
		{
			super.setAuthHeader(auth);
			return this;
		}

		/**
		 * Narrowed to AuthTokenDeletion; a mismatch throws ClassCastException.
		 */
		public OAuthResourceProto.AuthTokenDeletion GET() throws ResourceException
		{
			return (OAuthResourceProto.AuthTokenDeletion) super.GET();
		}

		/**
		 * Requires a runtime AuthTokenDeletion[] array.
		 */
		public OAuthResourceProto.AuthTokenDeletion[] GETS() throws ResourceException
		{
			return (OAuthResourceProto.AuthTokenDeletion[]) super.GETS();
		}

		public OAuthResourceProto.AuthTokenDeletion[] next() throws ResourceException
		{
			return (OAuthResourceProto.AuthTokenDeletion[]) super.next();
		}

		public OAuthResourceProto.AuthTokenDeletion[] previous() throws ResourceException
		{
			return (OAuthResourceProto.AuthTokenDeletion[]) super.previous();
		}

		/**
		 * Wraps the POST result and copies the auth header.
		 */
		public AuthTokenDeletionURI POST(OAuthResourceProto.AuthTokenDeletion m) throws ResourceException
		{
			URI saveres = super.POST(m);
			return new AuthTokenDeletionURI(saveres).setAuthHeader(this.getAuthHeader());
		}

		public AuthTokenDeletionURI PUT(OAuthResourceProto.AuthTokenDeletion m) throws ResourceException
		{
			URI saveres = super.PUT(m);
			return new AuthTokenDeletionURI(saveres).setAuthHeader(this.getAuthHeader());
		}

		public AuthTokenDeletionURI POSTONPUT(OAuthResourceProto.AuthTokenDeletion m) throws ResourceException
		{
			URI saveres = super.POSTONPUT(m);
			return new AuthTokenDeletionURI(saveres).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * Returns the stored deletion row.
		 */
		public OAuthResourceProto.AuthTokenDeletion POSTnGET(OAuthResourceProto.AuthTokenDeletion m) throws ResourceException
		{
			return (OAuthResourceProto.AuthTokenDeletion) super.POSTnGET(m);
		}

		public AuthTokenDeletionURI setQueryString(String queryString)
		{
			return setQueryString(new AuthTokenDeletionURIQueryString(this, queryString));
		}

		/**
		 * Rebuilds any QueryString as the typed class.
		 */
		public AuthTokenDeletionURI setQueryString(QueryString queryString)
		{
			return setQueryString(queryString.toString());
		}

		/**
		 * super prevents this overload from calling itself.
		 */
		public AuthTokenDeletionURI setQueryString(AuthTokenDeletionURIQueryString queryString)
		{
			super.setQueryString(queryString);
			return this;
		}

		/**
		 * Creates the typed query string when absent.
		 */
		public AuthTokenDeletionURIQueryString getQueryString()
		{
			if (!hasQueryString())
			{
				setQueryString(new AuthTokenDeletionURIQueryString(this));
			}
			return (AuthTokenDeletionURIQueryString) super.getQueryString();
		}

		/**
		 * id is used as a self URL; the result carries no auth header.
		 */
		public AuthTokenDeletionURI getInstance(String id)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),id);
			return new AuthTokenDeletionURI(uri);
		}

		/**
		 * Query builder bound to one AuthTokenDeletionURI.
		 */
		public class AuthTokenDeletionURIQueryString extends QueryString
		{
			AuthTokenDeletionURI uri = null;

			public AuthTokenDeletionURIQueryString(AuthTokenDeletionURI u)
			{
				super(u);
				this.uri = u;
			}

			public AuthTokenDeletionURIQueryString(AuthTokenDeletionURI u, String qs)
			{
				super(u, qs);
				this.uri = u;
			}

			public AuthTokenDeletionURIQueryString setLimit(int start, int range)
			{
				super.setLimit(start, range);
				return this;
			}

			public AuthTokenDeletionURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Stores this query and returns the URI.
			 */
			public AuthTokenDeletionURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	// Top-level item path OAuthMobileAppService/<service_name>, the root of the mobile app name
	// and device paths.
	public static OAuthMobileAppServiceURI getOAuthMobileAppServiceURI(Object service_name)
	{
		return new OAuthMobileAppServiceURI(service_name);
	}

	// Collection of all mobile app service rows.
	public static OAuthMobileAppServiceURI getOAuthMobileAppServiceURI()
	{
		return new OAuthMobileAppServiceURI();
	}

	// Mobile app services, typed to OAuthResourceProto.OAuthMobileAppService.
	public static class OAuthMobileAppServiceURI extends URI
	{
		OAuthMobileAppServiceURI(Object service_name)
		{
			super("accounts", URI.combine('/', new Object[]{"OAuthMobileAppService", service_name}));
		}
		OAuthMobileAppServiceURI()
		{
			super("accounts", URI.combine('/', new Object[]{"OAuthMobileAppService"}));
		}
		/**
		 * Rewraps a base URI, leaving the auth header unset.
		 */
		OAuthMobileAppServiceURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public OAuthMobileAppServiceURI setAuthHeader(AuthHeader auth)
		{
			super.setAuthHeader(auth);
			return this;
		}

		/**
		 * Narrowed to OAuthMobileAppService; a mismatch throws ClassCastException.
		 */
		public OAuthResourceProto.OAuthMobileAppService GET() throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileAppService) super.GET();
		}

		/**
		 * Requires a runtime OAuthMobileAppService[] array.
		 */
		public OAuthResourceProto.OAuthMobileAppService[] GETS() throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileAppService[]) super.GETS();
		}

		public OAuthResourceProto.OAuthMobileAppService[] next() throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileAppService[]) super.next();
		}

		public OAuthResourceProto.OAuthMobileAppService[] previous() throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileAppService[]) super.previous();
		}

		/**
		 * Wraps the POST result and copies the auth header.
		 */
		public OAuthMobileAppServiceURI POST(OAuthResourceProto.OAuthMobileAppService m) throws ResourceException
		{
			URI saveres = super.POST(m);
			return new OAuthMobileAppServiceURI(saveres).setAuthHeader(this.getAuthHeader());
		}

		public OAuthMobileAppServiceURI PUT(OAuthResourceProto.OAuthMobileAppService m) throws ResourceException
		{
			URI saveres = super.PUT(m);
			return new OAuthMobileAppServiceURI(saveres).setAuthHeader(this.getAuthHeader());
		}

		public OAuthMobileAppServiceURI POSTONPUT(OAuthResourceProto.OAuthMobileAppService m) throws ResourceException
		{
			URI saveres = super.POSTONPUT(m);
			return new OAuthMobileAppServiceURI(saveres).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * Returns the stored service row.
		 */
		public OAuthResourceProto.OAuthMobileAppService POSTnGET(OAuthResourceProto.OAuthMobileAppService m) throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileAppService) super.POSTnGET(m);
		}

		public OAuthMobileAppServiceURI setQueryString(String queryString)
		{
			return setQueryString(new OAuthMobileAppServiceURIQueryString(this, queryString));
		}

		/**
		 * Reparses any QueryString into the typed class.
		 */
		public OAuthMobileAppServiceURI setQueryString(QueryString queryString)
		{
			return setQueryString(queryString.toString());
		}

		/**
		 * Stores via super to avoid recursion.
		 */
		public OAuthMobileAppServiceURI setQueryString(OAuthMobileAppServiceURIQueryString queryString)
		{
			super.setQueryString(queryString);
			return this;
		}

		/**
		 * Lazily attaches the typed query string.
		 */
		public OAuthMobileAppServiceURIQueryString getQueryString()
		{
			if (!hasQueryString())
			{
				setQueryString(new OAuthMobileAppServiceURIQueryString(this));
			}
			return (OAuthMobileAppServiceURIQueryString) super.getQueryString();
		}

		/**
		 * id is treated as a self URL; set the auth header on the result.
		 */
		public OAuthMobileAppServiceURI getInstance(String id)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),id);
			return new OAuthMobileAppServiceURI(uri);
		}

		/**
		 * Typed builder owned by one OAuthMobileAppServiceURI.
		 */
		public class OAuthMobileAppServiceURIQueryString extends QueryString
		{
			OAuthMobileAppServiceURI uri = null;

			public OAuthMobileAppServiceURIQueryString(OAuthMobileAppServiceURI u)
			{
				super(u);
				this.uri = u;
			}

			public OAuthMobileAppServiceURIQueryString(OAuthMobileAppServiceURI u, String qs)
			{
				super(u, qs);
				this.uri = u;
			}

			public OAuthMobileAppServiceURIQueryString setLimit(int start, int range)
			{
				super.setLimit(start, range);
				return this;
			}

			public OAuthMobileAppServiceURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Stores this query and returns the URI.
			 */
			public OAuthMobileAppServiceURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	// Always the collection path, ending at OAuthMobileDevicesDetails below service, app name and
	// oauth client id; no item id is accepted.
	public static OAuthMobileDevicesDetailsURI getOAuthMobileDevicesDetailsURI(Object service_name, Object mobile_app_name, Object oauth_client_id)
	{
		return new OAuthMobileDevicesDetailsURI(service_name, mobile_app_name, oauth_client_id);
	}

	// Private, so only code in this class can reach it; it forwards i to the private constructor
	// below.
	private static OAuthMobileDevicesDetailsURI getOAuthMobileDevicesDetailsURI(int i)
	{
		return new OAuthMobileDevicesDetailsURI(i);
	}

	// Detail rows under one mobile device entry, typed to
	// OAuthMobileDevices.OAuthMobileDevicesDetails.
	public static class OAuthMobileDevicesDetailsURI extends URI
	{
		/**
		 * The path has seven segments, ending with the fixed OAuthMobileDevicesDetails name after
		 * oauth_client_id.
		 */
		OAuthMobileDevicesDetailsURI( Object service_name,Object mobile_app_name,Object oauth_client_id )
		{
			super( "accounts", combine( '/', new Object[]{ "OAuthMobileAppService", service_name, "OAuthMobileAppName", mobile_app_name, "OAuthMobileDevices", oauth_client_id, "OAuthMobileDevicesDetails" }) );
		}

		/**
		 * The int is never read; null goes to the base constructor in place of a combined path.
		 */
		private OAuthMobileDevicesDetailsURI( int dummy )
		{
			super( "accounts", null );
		}

		/**
		 * Rewraps a base URI without its auth header.
		 */
		OAuthMobileDevicesDetailsURI( URI uri )
		{
			super( "accounts", uri.getUniqueResourceName() );
			this.setQueryString( (QueryString)uri.getQueryString() ); 
			this.setRepresentation( uri.getRepresentation() );
		}

		@Override
		public OAuthMobileDevicesDetailsURI setAuthHeader( AuthHeader authHeader )
		{
			super.setAuthHeader( authHeader );
			return this;
		}
		/**
		 * Narrowed to OAuthMobileDevicesDetails; a mismatch throws ClassCastException.
		 */
		@Override
		public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails GET() throws ResourceException 
		{ 
return (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails) super.GET(); 
}
		/**
		 * Requires a runtime OAuthMobileDevicesDetails[] array.
		 */
		@Override
		public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails[] GETS() throws ResourceException 
		{ 
return (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails[]) super.GETS(); 
}
		@Override
		public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails[] next() throws ResourceException 
		{ 
return (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails[]) super.next(); 
}
		@Override
		public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails[] previous() throws ResourceException 
		{ 
return (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails[]) super.previous(); 
}

		/**
		 * Wraps the POST result and copies the auth header.
		 */
		public OAuthMobileDevicesDetailsURI POST(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails m) throws ResourceException
		{
			URI uri = super.POST( m );
			return new OAuthMobileDevicesDetailsURI( uri ).setAuthHeader( this.getAuthHeader() );
		}
		public OAuthMobileDevicesDetailsURI PUT(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails m) throws ResourceException
		{
			URI uri = super.PUT( m );
			return new OAuthMobileDevicesDetailsURI( uri ).setAuthHeader( this.getAuthHeader() );
		}
		public OAuthMobileDevicesDetailsURI POSTONPUT(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails m) throws ResourceException
		{
			URI uri = super.POSTONPUT( m );
			return new OAuthMobileDevicesDetailsURI( uri ).setAuthHeader( this.getAuthHeader() );
		}
		/**
		 * Returns the stored detail row.
		 */
		public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails POSTnGET( OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails m ) throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails) super.POSTnGET( m );
		}

		@Override
		public OAuthMobileDevicesDetailsURI setQueryString( String queryStr )
		{
			return this.setQueryString( new OAuthMobileDevicesDetailsURIQueryString( this, queryStr ) );
		}

		/**
		 * Rebuilds any QueryString as the typed class via toString.
		 */
		@Override
		public OAuthMobileDevicesDetailsURI setQueryString( QueryString qs )
		{
			return this.setQueryString( qs.toString() );
		}

		/**
		 * Stores via super so this overload does not re-enter itself.
		 */
		public OAuthMobileDevicesDetailsURI setQueryString( OAuthMobileDevicesDetailsURIQueryString qs )
		{
			super.setQueryString( qs );
			return this;
		}

		/**
		* Get the custom queryString of this uri
		*/
			

		@Override
		public OAuthMobileDevicesDetailsURIQueryString getQueryString()
		{
			// Unbraced if: only the creation is conditional.
			if( !hasQueryString() )
				this.setQueryString( new OAuthMobileDevicesDetailsURIQueryString( this ) );
			return (OAuthMobileDevicesDetailsURIQueryString)super.getQueryString();
		}

		/**
		* Get the customURI instance with the selfUrl
		*/
		public OAuthMobileDevicesDetailsURI getInstance( String selfUrl )
		{
			// The result does not carry the auth header.
			URI uri = URI.getInstance( getRESTContext(), getSwitchedRemoteContext(), selfUrl );
			return new OAuthMobileDevicesDetailsURI( uri );
		}


		/**
		 * Query builder bound to one OAuthMobileDevicesDetailsURI.
		 */
		public class OAuthMobileDevicesDetailsURIQueryString extends QueryString
		{
			OAuthMobileDevicesDetailsURI uri = null;

			public OAuthMobileDevicesDetailsURIQueryString( OAuthMobileDevicesDetailsURI uri )
			{
				super( uri );
				this.uri = uri;
			}

			public OAuthMobileDevicesDetailsURIQueryString( OAuthMobileDevicesDetailsURI uri, String queryStr )
			{
				super( uri, queryStr );
				this.uri = uri;
			}

			/**
			* Sets the start index and the number of results to be fetched
			*/
			@Override
			public OAuthMobileDevicesDetailsURIQueryString setLimit( int startIndex, int noOfResults )
			{
				super.setLimit( startIndex, noOfResults );
				return this;
			}


			@Override
			public OAuthMobileDevicesDetailsURIQueryString setCriteria( Criteria criteria )
			{
				super.setCriteria( criteria );
				return this;
			}



			/**
			 * Stores this query and returns the URI.
			 */
			@Override
			public OAuthMobileDevicesDetailsURI build()
			{
				return uri.setQueryString( this );
			}
		}
	}

	/**
	 * Returns resource of the specified service_name and mobile_app_name
	 */
	public static OAuthMobileAppNameURI getOAuthMobileAppNameURI( Object service_name, Object mobile_app_name )
	{
		return new OAuthMobileAppNameURI(service_name, mobile_app_name);
	}
	/**
	 * Returns resource of the specified service_name
	 */
	public static OAuthMobileAppNameURI getOAuthMobileAppNameURI( Object service_name )
	{
		return new OAuthMobileAppNameURI(service_name);
	}

	// Mobile app names under one service, typed to OAuthMobileAppService.OAuthMobileAppName.
	public static class OAuthMobileAppNameURI extends URI
	{
		/**
		 * Item path OAuthMobileAppService/<service>/OAuthMobileAppName/<name>.
		 */
		OAuthMobileAppNameURI( Object service_name,Object mobile_app_name )
		{
			super( "accounts", combine( '/', new Object[]{ "OAuthMobileAppService", service_name, "OAuthMobileAppName", mobile_app_name }) );
		}

		/**
		 * Collection form ending at OAuthMobileAppName.
		 */
		OAuthMobileAppNameURI( Object service_name )
		{
			super( "accounts", combine( '/', new Object[]{ "OAuthMobileAppService", service_name, "OAuthMobileAppName" }) );
		}

		/**
		 * Rewraps a base URI without its auth header.
		 */
		OAuthMobileAppNameURI( URI uri )
		{
			super( "accounts", uri.getUniqueResourceName() );
			this.setQueryString( (QueryString)uri.getQueryString() ); 
			this.setRepresentation( uri.getRepresentation() );
		}

		@Override
		public OAuthMobileAppNameURI setAuthHeader( AuthHeader authHeader )
		{
			super.setAuthHeader( authHeader );
			return this;
		}
		/**
		 * Narrowed to OAuthMobileAppName; a mismatch throws ClassCastException.
		 */
		@Override
		public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName GET() throws ResourceException 
		{ 
return (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName) super.GET(); 
}
		/**
		 * Requires a runtime OAuthMobileAppName[] array.
		 */
		@Override
		public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName[] GETS() throws ResourceException 
		{ 
return (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName[]) super.GETS(); 
}
		@Override
		public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName[] next() throws ResourceException 
		{ 
return (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName[]) super.next(); 
}
		@Override
		public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName[] previous() throws ResourceException 
		{ 
return (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName[]) super.previous(); 
}

		/**
		 * Wraps the POST result and copies the auth header.
		 */
		public OAuthMobileAppNameURI POST(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName m) throws ResourceException
		{
			URI uri = super.POST( m );
			return new OAuthMobileAppNameURI( uri ).setAuthHeader( this.getAuthHeader() );
		}
		public OAuthMobileAppNameURI PUT(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName m) throws ResourceException
		{
			URI uri = super.PUT( m );
			return new OAuthMobileAppNameURI( uri ).setAuthHeader( this.getAuthHeader() );
		}
		public OAuthMobileAppNameURI POSTONPUT(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName m) throws ResourceException
		{
			URI uri = super.POSTONPUT( m );
			return new OAuthMobileAppNameURI( uri ).setAuthHeader( this.getAuthHeader() );
		}
		/**
		 * Returns the stored app name row.
		 */
		public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName POSTnGET( OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName m ) throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName) super.POSTnGET( m );
		}

		@Override
		public OAuthMobileAppNameURI setQueryString( String queryStr )
		{
			return this.setQueryString( new OAuthMobileAppNameURIQueryString( this, queryStr ) );
		}

		/**
		 * Reparses any QueryString into the typed class.
		 */
		@Override
		public OAuthMobileAppNameURI setQueryString( QueryString qs )
		{
			return this.setQueryString( qs.toString() );
		}

		/**
		 * super avoids recursion into this overload.
		 */
		public OAuthMobileAppNameURI setQueryString( OAuthMobileAppNameURIQueryString qs )
		{
			super.setQueryString( qs );
			return this;
		}

		/**
		* Get the custom queryString of this uri
		*/
			

		@Override
		public OAuthMobileAppNameURIQueryString getQueryString()
		{
			// Only the setQueryString call depends on the if; the return always runs.
			if( !hasQueryString() )
				this.setQueryString( new OAuthMobileAppNameURIQueryString( this ) );
			return (OAuthMobileAppNameURIQueryString)super.getQueryString();
		}

		/**
		* Get the customURI instance with the selfUrl
		*/
		public OAuthMobileAppNameURI getInstance( String selfUrl )
		{
			// The auth header is not carried to the new handle.
			URI uri = URI.getInstance( getRESTContext(), getSwitchedRemoteContext(), selfUrl );
			return new OAuthMobileAppNameURI( uri );
		}


		/**
		 * Typed builder owned by one OAuthMobileAppNameURI.
		 */
		public class OAuthMobileAppNameURIQueryString extends QueryString
		{
			OAuthMobileAppNameURI uri = null;

			public OAuthMobileAppNameURIQueryString( OAuthMobileAppNameURI uri )
			{
				super( uri );
				this.uri = uri;
			}

			public OAuthMobileAppNameURIQueryString( OAuthMobileAppNameURI uri, String queryStr )
			{
				super( uri, queryStr );
				this.uri = uri;
			}

			/**
			* Sets the start index and the number of results to be fetched
			*/
			@Override
			public OAuthMobileAppNameURIQueryString setLimit( int startIndex, int noOfResults )
			{
				super.setLimit( startIndex, noOfResults );
				return this;
			}


			@Override
			public OAuthMobileAppNameURIQueryString setCriteria( Criteria criteria )
			{
				super.setCriteria( criteria );
				return this;
			}



			/**
			 * Stores this query and returns the URI.
			 */
			@Override
			public OAuthMobileAppNameURI build()
			{
				return uri.setQueryString( this );
			}
		}
	}

	/**
	 * Returns resource of the specified service_name, mobile_app_name and oauth_client_id
	 */
	public static OAuthMobileDevicesURI getOAuthMobileDevicesURI( Object service_name, Object mobile_app_name, Object oauth_client_id )
	{
		return new OAuthMobileDevicesURI(service_name, mobile_app_name, oauth_client_id);
	}
	/**
	 * Returns resource of the specified service_name and mobile_app_name
	 */

	public static OAuthMobileDevicesURI getOAuthMobileDevicesURI( Object service_name, Object mobile_app_name )
	{
		return new OAuthMobileDevicesURI(service_name, mobile_app_name);
	}

	// Mobile devices under one service and app name, typed to
	// OAuthMobileAppName.OAuthMobileDevices.
	public static class OAuthMobileDevicesURI extends URI
	{
		/**
		 * Item path with six segments ending in OAuthMobileDevices and oauth_client_id, the same
		 * name as the OAUTH_CLIENT_ID column.
		 */
		OAuthMobileDevicesURI( Object service_name,Object mobile_app_name,Object oauth_client_id )
		{
			super( "accounts", combine( '/', new Object[]{ "OAuthMobileAppService", service_name, "OAuthMobileAppName", mobile_app_name, "OAuthMobileDevices", oauth_client_id }) );
		}

		/**
		 * Collection form ending at OAuthMobileDevices.
		 */
		OAuthMobileDevicesURI( Object service_name,Object mobile_app_name )
		{
			super( "accounts", combine( '/', new Object[]{ "OAuthMobileAppService", service_name, "OAuthMobileAppName", mobile_app_name, "OAuthMobileDevices" }) );
		}


		/**
		 * Rewraps a base URI, leaving the auth header unset.
		 */
		OAuthMobileDevicesURI( URI uri )
		{
			super( "accounts", uri.getUniqueResourceName() );
			this.setQueryString( (QueryString)uri.getQueryString() ); 
			this.setRepresentation( uri.getRepresentation() );
		}

		@Override
		public OAuthMobileDevicesURI setAuthHeader( AuthHeader authHeader )
		{
			super.setAuthHeader( authHeader );
			return this;
		}
		/**
		 * Narrowed to OAuthMobileDevices; a mismatch throws ClassCastException.
		 */
		@Override
		public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices GET() throws ResourceException 
		{ 
return (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices) super.GET(); 
}
		/**
		 * Requires a runtime OAuthMobileDevices[] array.
		 */
		@Override
		public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices[] GETS() throws ResourceException 
		{ 
return (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices[]) super.GETS(); 
}
		@Override
		public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices[] next() throws ResourceException 
		{ 
return (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices[]) super.next(); 
}
		@Override
		public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices[] previous() throws ResourceException 
		{ 
return (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices[]) super.previous(); 
}

		/**
		 * Wraps the POST result and copies the auth header.
		 */
		public OAuthMobileDevicesURI POST(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices m) throws ResourceException
		{
			URI uri = super.POST( m );
			return new OAuthMobileDevicesURI( uri ).setAuthHeader( this.getAuthHeader() );
		}
		public OAuthMobileDevicesURI PUT(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices m) throws ResourceException
		{
			URI uri = super.PUT( m );
			return new OAuthMobileDevicesURI( uri ).setAuthHeader( this.getAuthHeader() );
		}
		public OAuthMobileDevicesURI POSTONPUT(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices m) throws ResourceException
		{
			URI uri = super.POSTONPUT( m );
			return new OAuthMobileDevicesURI( uri ).setAuthHeader( this.getAuthHeader() );
		}
		/**
		 * Returns the stored device row.
		 */
		public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices POSTnGET( OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices m ) throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices) super.POSTnGET( m );
		}

		@Override
		public OAuthMobileDevicesURI setQueryString( String queryStr )
		{
			return this.setQueryString( new OAuthMobileDevicesURIQueryString( this, queryStr ) );
		}

		/**
		 * Rebuilds any QueryString as the typed class.
		 */
		@Override
		public OAuthMobileDevicesURI setQueryString( QueryString qs )
		{
			return this.setQueryString( qs.toString() );
		}

		/**
		 * Stores via super to avoid recursion.
		 */
		public OAuthMobileDevicesURI setQueryString( OAuthMobileDevicesURIQueryString qs )
		{
			super.setQueryString( qs );
			return this;
		}

		/**
		* Get the custom queryString of this uri
		*/
			

		@Override
		public OAuthMobileDevicesURIQueryString getQueryString()
		{
			// Only the creation is conditional; the downcast always runs.
			if( !hasQueryString() )
				this.setQueryString( new OAuthMobileDevicesURIQueryString( this ) );
			return (OAuthMobileDevicesURIQueryString)super.getQueryString();
		}

		/**
		* Get the customURI instance with the selfUrl
		*/
		public OAuthMobileDevicesURI getInstance( String selfUrl )
		{
			// The auth header is not copied to the new handle.
			URI uri = URI.getInstance( getRESTContext(), getSwitchedRemoteContext(), selfUrl );
			return new OAuthMobileDevicesURI( uri );
		}


		/**
		 * Query builder bound to one OAuthMobileDevicesURI.
		 */
		public class OAuthMobileDevicesURIQueryString extends QueryString
		{
			OAuthMobileDevicesURI uri = null;

			public OAuthMobileDevicesURIQueryString( OAuthMobileDevicesURI uri )
			{
				super( uri );
				this.uri = uri;
			}

			public OAuthMobileDevicesURIQueryString( OAuthMobileDevicesURI uri, String queryStr )
			{
				super( uri, queryStr );
				this.uri = uri;
			}

			/**
			* Sets the start index and the number of results to be fetched
			*/
			@Override
			public OAuthMobileDevicesURIQueryString setLimit( int startIndex, int noOfResults )
			{
				super.setLimit( startIndex, noOfResults );
				return this;
			}


			@Override
			public OAuthMobileDevicesURIQueryString setCriteria( Criteria criteria )
			{
				super.setCriteria( criteria );
				return this;
			}



			/**
			 * Stores this query and returns the URI.
			 */
			@Override
			public OAuthMobileDevicesURI build()
			{
				return uri.setQueryString( this );
			}
		}
	}

	/**
	 * Returns resource of the specified device_id
	 */
	public static OAuthMobileUserDeviceURI getOAuthMobileUserDeviceURI( Object device_id )
	{
		return new OAuthMobileUserDeviceURI(device_id);
	}
	/**
	 * Returns resource without a device_id
	 */
	public static OAuthMobileUserDeviceURI getOAuthMobileUserDeviceURI()
	{
		return new OAuthMobileUserDeviceURI();
	}

	// Top-level user devices, typed to OAuthResourceProto.OAuthMobileUserDevice; the device id
	// starts the client and sub-client paths.
	public static class OAuthMobileUserDeviceURI extends URI
	{
		OAuthMobileUserDeviceURI(Object device_id) //OAuthMobileUserDeviceURI
		{
			super("accounts", combine('/', new Object[]{"OAuthMobileUserDevice", device_id}));
		} 
		OAuthMobileUserDeviceURI() //OAuthMobileUserDevicesURI
		{
			super("accounts", combine('/', new Object[]{"OAuthMobileUserDevice"}));
		} 
		/**
		 * Rewraps a base URI without its auth header.
		 */
		OAuthMobileUserDeviceURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public OAuthMobileUserDeviceURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Narrowed to OAuthMobileUserDevice; a mismatch throws ClassCastException.
		 */
		@Override
		public OAuthResourceProto.OAuthMobileUserDevice GET() throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileUserDevice)super.GET();
		}
		/**
		 * Requires a runtime OAuthMobileUserDevice[] array.
		 */
		@Override
		public OAuthResourceProto.OAuthMobileUserDevice[] GETS() throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileUserDevice[])super.GETS();
		}
		@Override
		public OAuthResourceProto.OAuthMobileUserDevice[] next() throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileUserDevice[])super.next();
		}
		@Override
		public OAuthResourceProto.OAuthMobileUserDevice[] previous() throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileUserDevice[])super.previous();
		}
		/**
		 * Wraps the POST result and copies the auth header.
		 */
		public OAuthMobileUserDeviceURI POST(OAuthResourceProto.OAuthMobileUserDevice m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new OAuthMobileUserDeviceURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthMobileUserDeviceURI PUT(OAuthResourceProto.OAuthMobileUserDevice m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new OAuthMobileUserDeviceURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthMobileUserDeviceURI POSTONPUT(OAuthResourceProto.OAuthMobileUserDevice m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new OAuthMobileUserDeviceURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Returns the stored user device row.
		 */
		public OAuthResourceProto.OAuthMobileUserDevice POSTnGET(OAuthResourceProto.OAuthMobileUserDevice m) throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileUserDevice)super.POSTnGET(m);
		}
		@Override
		public OAuthMobileUserDeviceURI setQueryString(String queryStr)
		{
			return setQueryString(new OAuthMobileUserDeviceURIQueryString(this, queryStr));
		}	
		/**
		 * Reparses any QueryString into the typed class.
		 */
		@Override
		public OAuthMobileUserDeviceURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		/**
		 * super prevents this overload from calling itself.
		 */
		public OAuthMobileUserDeviceURI setQueryString(OAuthMobileUserDeviceURIQueryString qs) 
		{
			super.setQueryString(qs);
			return this;
		}
		/**
		 * Creates the typed query string when none is stored.
		 */
		@Override
		public OAuthMobileUserDeviceURIQueryString getQueryString() 
		{
			if(hasQueryString() == false)
			{
				setQueryString(new OAuthMobileUserDeviceURIQueryString(this));
			}
			return (OAuthMobileUserDeviceURIQueryString)super.getQueryString();
		}
		/**
		 * Typed handle from a self URL, without the auth header.
		 */
		public OAuthMobileUserDeviceURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new OAuthMobileUserDeviceURI(uri);
		}
		/**
		 * Typed builder owned by one OAuthMobileUserDeviceURI.
		 */
		public class OAuthMobileUserDeviceURIQueryString extends QueryString
		{
			OAuthMobileUserDeviceURI uri = null;
			public OAuthMobileUserDeviceURIQueryString(OAuthMobileUserDeviceURI uri)
			{					
				super(uri);
				this.uri=uri;
			}
			public OAuthMobileUserDeviceURIQueryString(OAuthMobileUserDeviceURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri=uri;
			}
			@Override
			public OAuthMobileUserDeviceURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			@Override
			public OAuthMobileUserDeviceURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			/**
			 * Stores this query and returns the URI.
			 */
			@Override
			public OAuthMobileUserDeviceURI build()
			{
				return this.uri.setQueryString(this); 
			}
		}
	}
	// Item path
	// OAuthMobileUserDevice/<device>/OAuthMobileUserDeviceClients/<user_zuid>/OAuthMobileUserDeviceSubClients/<client_zid>.
	public static OAuthMobileUserDeviceSubClientsURI getOAuthMobileUserDeviceSubClientsURI(Object device_id, Object user_zuid, Object client_zid)
	{
		return new OAuthMobileUserDeviceSubClientsURI(device_id, user_zuid, client_zid);
	}
	// Collection of the sub-clients for one device and user.
	public static OAuthMobileUserDeviceSubClientsURI getOAuthMobileUserDeviceSubClientsURI(Object device_id, Object user_zuid)
	{
		return new OAuthMobileUserDeviceSubClientsURI(device_id, user_zuid);
	}
	// Sub-clients two levels below a user device, typed to
	// OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients.
	public static class OAuthMobileUserDeviceSubClientsURI extends URI
	{
		OAuthMobileUserDeviceSubClientsURI(Object device_id, Object user_zuid, Object client_zid) //OAuthMobileUserDeviceSubClientURI
		{
			super("accounts", combine('/', new Object[]{"OAuthMobileUserDevice", device_id, "OAuthMobileUserDeviceClients", user_zuid, "OAuthMobileUserDeviceSubClients", client_zid}));
		} 
		OAuthMobileUserDeviceSubClientsURI(Object device_id, Object user_zuid) //OAuthMobileUserDeviceSubClientsURI
		{
			super("accounts", combine('/', new Object[]{"OAuthMobileUserDevice", device_id, "OAuthMobileUserDeviceClients", user_zuid, "OAuthMobileUserDeviceSubClients"}));
		} 
		/**
		 * Rewraps a base URI, leaving the auth header unset.
		 */
		OAuthMobileUserDeviceSubClientsURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public OAuthMobileUserDeviceSubClientsURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Narrowed to OAuthMobileUserDeviceSubClients; a mismatch throws ClassCastException.
		 */
		@Override
		public OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients GET() throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients)super.GET();
		}
		/**
		 * Requires a runtime OAuthMobileUserDeviceSubClients[] array.
		 */
		@Override
		public OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients[] GETS() throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients[])super.GETS();
		}
		@Override
		public OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients[] next() throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients[])super.next();
		}
		@Override
		public OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients[] previous() throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients[])super.previous();
		}
		/**
		 * Wraps the POST result and copies the auth header.
		 */
		public OAuthMobileUserDeviceSubClientsURI POST(OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new OAuthMobileUserDeviceSubClientsURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthMobileUserDeviceSubClientsURI PUT(OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new OAuthMobileUserDeviceSubClientsURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthMobileUserDeviceSubClientsURI POSTONPUT(OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new OAuthMobileUserDeviceSubClientsURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Returns the stored sub-client row.
		 */
		public OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients POSTnGET(OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients m) throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients)super.POSTnGET(m);
		}
		@Override
		public OAuthMobileUserDeviceSubClientsURI setQueryString(String queryStr)
		{
			return setQueryString(new OAuthMobileUserDeviceSubClientsURIQueryString(this, queryStr));
		}	
		/**
		 * Rebuilds any QueryString as the typed class.
		 */
		@Override
		public OAuthMobileUserDeviceSubClientsURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		/**
		 * Stores via super to avoid recursion.
		 */
		public OAuthMobileUserDeviceSubClientsURI setQueryString(OAuthMobileUserDeviceSubClientsURIQueryString qs) 
		{
			super.setQueryString(qs);
			return this;
		}
		/**
		 * Lazily creates the typed query string.
		 */
		@Override
		public OAuthMobileUserDeviceSubClientsURIQueryString getQueryString() 
		{
			if(hasQueryString() == false)
			{
				setQueryString(new OAuthMobileUserDeviceSubClientsURIQueryString(this));
			}
			return (OAuthMobileUserDeviceSubClientsURIQueryString)super.getQueryString();
		}
		/**
		 * The auth header is not copied.
		 */
		public OAuthMobileUserDeviceSubClientsURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new OAuthMobileUserDeviceSubClientsURI(uri);
		}
		/**
		 * Query builder bound to one OAuthMobileUserDeviceSubClientsURI.
		 */
		public class OAuthMobileUserDeviceSubClientsURIQueryString extends QueryString
		{
			OAuthMobileUserDeviceSubClientsURI uri = null;
			public OAuthMobileUserDeviceSubClientsURIQueryString(OAuthMobileUserDeviceSubClientsURI uri)
			{					
				super(uri);
				this.uri=uri;
			}
			public OAuthMobileUserDeviceSubClientsURIQueryString(OAuthMobileUserDeviceSubClientsURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri=uri;
			}
			@Override
			public OAuthMobileUserDeviceSubClientsURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			@Override
			public OAuthMobileUserDeviceSubClientsURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			/**
			 * Stores this query and returns the URI.
			 */
			@Override
			public OAuthMobileUserDeviceSubClientsURI build()
			{
				return this.uri.setQueryString(this); 
			}
		}
	}

	// Item path OAuthMobileUserDevice/<device>/OAuthMobileUserDeviceClients/<user_zuid>.
	public static OAuthMobileUserDeviceClientsURI getOAuthMobileUserDeviceClientsURI(Object device_id, Object user_zuid)
	{
		return new OAuthMobileUserDeviceClientsURI(device_id, user_zuid);
	}
	// Collection of the clients on one user device.
	public static OAuthMobileUserDeviceClientsURI getOAuthMobileUserDeviceClientsURI(Object device_id)
	{
		return new OAuthMobileUserDeviceClientsURI(device_id);
	}
	// Clients of a user device, typed to OAuthMobileUserDevice.OAuthMobileUserDeviceClients; the
	// sub-clients path extends this one.
	public static class OAuthMobileUserDeviceClientsURI extends URI
	{
		OAuthMobileUserDeviceClientsURI(Object device_id, Object user_zuid) //OAuthMobileUserDeviceClientURI
		{
			super("accounts", combine('/', new Object[]{"OAuthMobileUserDevice", device_id, "OAuthMobileUserDeviceClients", user_zuid}));
		} 
		OAuthMobileUserDeviceClientsURI(Object device_id) // OAuthMobileUserDeviceClientsURI
		{
			super("accounts", combine('/', new Object[]{"OAuthMobileUserDevice", device_id, "OAuthMobileUserDeviceClients"}));
		} 
		/**
		 * Rewraps a base URI without its auth header.
		 */
		OAuthMobileUserDeviceClientsURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public OAuthMobileUserDeviceClientsURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Narrowed to OAuthMobileUserDeviceClients; a mismatch throws ClassCastException.
		 */
		@Override
		public OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients GET() throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients)super.GET();
		}
		/**
		 * Requires a runtime OAuthMobileUserDeviceClients[] array.
		 */
		@Override
		public OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients[] GETS() throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients[])super.GETS();
		}
		@Override
		public OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients[] next() throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients[])super.next();
		}
		@Override
		public OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients[] previous() throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients[])super.previous();
		}
		/**
		 * Wraps the POST result and copies the auth header.
		 */
		public OAuthMobileUserDeviceClientsURI POST(OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new OAuthMobileUserDeviceClientsURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthMobileUserDeviceClientsURI PUT(OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new OAuthMobileUserDeviceClientsURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthMobileUserDeviceClientsURI POSTONPUT(OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new OAuthMobileUserDeviceClientsURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Returns the stored client row.
		 */
		public OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients POSTnGET(OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients m) throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients)super.POSTnGET(m);
		}
		@Override
		public OAuthMobileUserDeviceClientsURI setQueryString(String queryStr)
		{
			return setQueryString(new OAuthMobileUserDeviceClientsURIQueryString(this, queryStr));
		}	
		/**
		 * Reparses any QueryString into the typed class.
		 */
		@Override
		public OAuthMobileUserDeviceClientsURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		/**
		 * super avoids re-selecting this overload.
		 */
		public OAuthMobileUserDeviceClientsURI setQueryString(OAuthMobileUserDeviceClientsURIQueryString qs) 
		{
			super.setQueryString(qs);
			return this;
		}
		/**
		 * Creates the typed query string on first use.
		 */
		@Override
		public OAuthMobileUserDeviceClientsURIQueryString getQueryString() 
		{
			if(hasQueryString() == false)
			{
				setQueryString(new OAuthMobileUserDeviceClientsURIQueryString(this));
			}
			return (OAuthMobileUserDeviceClientsURIQueryString)super.getQueryString();
		}
		/**
		 * Typed handle from a self URL; set the auth header again.
		 */
		public OAuthMobileUserDeviceClientsURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new OAuthMobileUserDeviceClientsURI(uri);
		}
		/**
		 * Typed builder owned by one OAuthMobileUserDeviceClientsURI.
		 */
		public class OAuthMobileUserDeviceClientsURIQueryString extends QueryString
		{
			OAuthMobileUserDeviceClientsURI uri = null;
			public OAuthMobileUserDeviceClientsURIQueryString(OAuthMobileUserDeviceClientsURI uri)
			{					
				super(uri);
				this.uri=uri;
			}
			public OAuthMobileUserDeviceClientsURIQueryString(OAuthMobileUserDeviceClientsURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri=uri;
			}
			@Override
			public OAuthMobileUserDeviceClientsURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			@Override
			public OAuthMobileUserDeviceClientsURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			/**
			 * Stores this query and returns the URI.
			 */
			@Override
			public OAuthMobileUserDeviceClientsURI build()
			{
				return this.uri.setQueryString(this); 
			}
		}
	}


		// Keys of one refresh token. The short OAuthRefreshTokenKey type comes from the import and
		// is OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenKey.
		public static class OAuthRefreshTokenKeyURI extends URI {
			OAuthRefreshTokenKeyURI(Object oauth_app_group_id, Object client_id, Object refresh_token, Object key_name) {
				super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthRefreshToken", refresh_token, "OAuthRefreshTokenKey", key_name}));
			}
			OAuthRefreshTokenKeyURI(Object oauth_app_group_id, Object client_id, Object refresh_token) {
				super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthRefreshToken", refresh_token, "OAuthRefreshTokenKey"}));
			}
			/**
			 * Rewraps a base URI, leaving the auth header unset.
			 */
			OAuthRefreshTokenKeyURI(URI uri) {
				super("accounts", uri.getUniqueResourceName());
				setQueryString((QueryString) uri.getQueryString());
				setRepresentation(uri.getRepresentation());
			}
			@Override
			public OAuthRefreshTokenKeyURI setAuthHeader(AuthHeader authHeader) {
				super.setAuthHeader(authHeader);
				return this;
			}
			/**
			 * Narrowed to OAuthRefreshTokenKey; a mismatch throws ClassCastException.
			 */
			@Override
			public OAuthRefreshTokenKey GET() throws ResourceException {
				return(OAuthRefreshTokenKey) super.GET();
			}
			/**
			 * Requires a runtime OAuthRefreshTokenKey[] array.
			 */
			@Override
			public OAuthRefreshTokenKey[] GETS() throws ResourceException {
				return(OAuthRefreshTokenKey[]) super.GETS();
			}

			@Override
			public OAuthRefreshTokenKey[] next() throws ResourceException {
				return(OAuthRefreshTokenKey[]) super.next();
			}

			@Override
			public OAuthRefreshTokenKey[] previous() throws ResourceException {
				return(OAuthRefreshTokenKey[]) super.previous();
			}
			
			/**
			 * Wraps the POST result and copies the auth header.
			 */
			public OAuthRefreshTokenKeyURI POST(OAuthRefreshTokenKey m) throws ResourceException {
				URI uri = super.POST(m);
				return new OAuthRefreshTokenKeyURI(uri).setAuthHeader(getAuthHeader());
			}
			public OAuthRefreshTokenKeyURI PUT(OAuthRefreshTokenKey m) throws ResourceException {
				URI uri = super.PUT(m);
				return new OAuthRefreshTokenKeyURI(uri).setAuthHeader(getAuthHeader());
			}
			public OAuthRefreshTokenKeyURI POSTONPUT(OAuthRefreshTokenKey m) throws ResourceException {
				URI uri = super.POSTONPUT(m);
				return new OAuthRefreshTokenKeyURI(uri).setAuthHeader(getAuthHeader());
			}
			/**
			 * Returns the stored key row.
			 */
			public OAuthRefreshTokenKey POSTnGET(OAuthRefreshTokenKey m) throws ResourceException {
				return(OAuthRefreshTokenKey) super.POSTnGET(m);
			}
		
			@Override
			public OAuthRefreshTokenKeyURI setQueryString(String queryStr) {
				return setQueryString(new OAuthRefreshTokenKeyURIQueryString(this, queryStr));
			}
			/**
			 * Rebuilds any QueryString as the typed class.
			 */
			@Override
			public OAuthRefreshTokenKeyURI setQueryString(QueryString qs) {
				return setQueryString(qs.toString());
			}
			/**
			 * Stores via super to avoid recursion.
			 */
			public OAuthRefreshTokenKeyURI setQueryString(OAuthRefreshTokenKeyURIQueryString  qs) {
				super.setQueryString(qs);
				return this;
			}
			/**
			 * Lazily attaches the typed query string.
			 */
			@Override
			public OAuthRefreshTokenKeyURIQueryString getQueryString() {
				if(!hasQueryString()) {
					setQueryString(new OAuthRefreshTokenKeyURIQueryString(this));
				}
				return (OAuthRefreshTokenKeyURIQueryString) super.getQueryString();
			}
			/**
			 * The auth header is not copied.
			 */
			public OAuthRefreshTokenKeyURI getInstance(String selfUrl) {
				URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
				return new OAuthRefreshTokenKeyURI(uri);
			}
			/**
			 * Query builder bound to one OAuthRefreshTokenKeyURI.
			 */
			public class OAuthRefreshTokenKeyURIQueryString extends QueryString {
				OAuthRefreshTokenKeyURI uri = null;
				public OAuthRefreshTokenKeyURIQueryString(OAuthRefreshTokenKeyURI uri) {
					super(uri);
					this.uri=uri;
				}
				public OAuthRefreshTokenKeyURIQueryString(OAuthRefreshTokenKeyURI uri, String queryStr) {
					super(uri, queryStr);
					this.uri=uri;
				}
				@Override
				public OAuthRefreshTokenKeyURIQueryString setLimit(int startIndex, int noOfResults) {
					super.setLimit(startIndex, noOfResults);
					return this;
				}
				@Override
				public OAuthRefreshTokenKeyURIQueryString setCriteria(Criteria criteria) {
					super.setCriteria(criteria);
					return this;
				}
				/**
				 * Stores this query and returns the URI.
				 */
				@Override
				public OAuthRefreshTokenKeyURI build() {
					return uri.setQueryString(this);
				}
			}
		}

	// Top-level item path OAuthClientUsageInfo/<client_zid>, also the prefix of the token usage
	// paths.
	public static OAuthClientUsageInfoURI getOAuthClientUsageInfoURI(Object client_zid)
	{
		return new OAuthClientUsageInfoURI(client_zid);
	}

	// Collection of all client usage rows.
	public static OAuthClientUsageInfoURI getOAuthClientUsageInfoURI()
	{
		return new OAuthClientUsageInfoURI();
	}

    // Item path OAuthAppGroup/<group>/OAuthKeyPair/<key_id>, directly under the app group with no
    // client segment.
    public static OAuthKeyPairURI getOAuthKeyPairURI( java.lang.Object oauth_app_group_id, java.lang.Object key_id ) {
		return new OAuthKeyPairURI( oauth_app_group_id, key_id );
	}

	// Collection of the key pairs of one app group.
	public static OAuthKeyPairURI getOAuthKeyPairURI( java.lang.Object oauth_app_group_id ) {
		return new OAuthKeyPairURI( oauth_app_group_id );
	}

		// Item path ending in OAuthOpenId and a zid below one client; the OPEN_ID column is not
		// part of the path.
		public static OAuthOpenIdURI getOAuthOpenIdURI(Object oauth_app_group_id, Object client_id, Object zid) {
			return new OAuthOpenIdURI(oauth_app_group_id, client_id, zid);
		}

		// Collection of one client's OpenId rows.
		public static OAuthOpenIdURI getOAuthOpenIdURI(Object oauth_app_group_id, Object client_id) {
			return new OAuthOpenIdURI(oauth_app_group_id, client_id);
		}

		// Item path ending in OAuthRefreshTokenScopes and the scope id, below one refresh token.
		public static OAuthRefreshTokenScopesURI getOAuthRefreshTokenScopesURI(Object oauth_app_group_id, Object client_id, Object refresh_token, Object scope_id) {
			return new OAuthRefreshTokenScopesURI(oauth_app_group_id, client_id, refresh_token, scope_id);
		}

		// Collection of the scopes held by one refresh token.
		public static OAuthRefreshTokenScopesURI getOAuthRefreshTokenScopesURI(Object oauth_app_group_id, Object client_id, Object refresh_token) {
			return new OAuthRefreshTokenScopesURI(oauth_app_group_id, client_id, refresh_token);
		}

	// Item path OAuthClientUsageInfo/<client_zid>/OAuthTokenUsageInfo/<refresh_token_ref_id>.
	public static OAuthTokenUsageInfoURI getOAuthTokenUsageInfoURI(Object client_zid, Object refresh_token_ref_id)
	{
		return new OAuthTokenUsageInfoURI(client_zid, refresh_token_ref_id);
	}

	// Collection of the token usage rows of one client usage entry.
	public static OAuthTokenUsageInfoURI getOAuthTokenUsageInfoURI(Object client_zid)
	{
		return new OAuthTokenUsageInfoURI(client_zid);
	}
	// Client usage rows, typed to OAuthResourceProto.OAuthClientUsageInfo; its overrides carry no
	// annotations but still override.
	public static class OAuthClientUsageInfoURI extends URI{
		OAuthClientUsageInfoURI(Object client_zid)
		{
			super("accounts", combine('/', new Object[]{"OAuthClientUsageInfo", client_zid}));
		}
		OAuthClientUsageInfoURI()
		{
			super("accounts", combine('/', new Object[]{"OAuthClientUsageInfo"}));
		}
		/**
		 * Rewraps a base URI without its auth header.
		 */
		OAuthClientUsageInfoURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		/**
		 * Returns this with the narrow type for chaining.
		 */
		public OAuthClientUsageInfoURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Narrowed to OAuthClientUsageInfo; a mismatch throws ClassCastException.
		 */
		public OAuthResourceProto.OAuthClientUsageInfo GET() throws ResourceException
		{
			return (OAuthResourceProto.OAuthClientUsageInfo)super.GET();
		}
		/**
		 * Requires a runtime OAuthClientUsageInfo[] array.
		 */
		public OAuthResourceProto.OAuthClientUsageInfo[] GETS() throws ResourceException
		{
			return (OAuthResourceProto.OAuthClientUsageInfo[])(OAuthResourceProto.OAuthClientUsageInfo[])super.GETS();
		}
		public OAuthResourceProto.OAuthClientUsageInfo[] next() throws ResourceException
		{
			return (OAuthResourceProto.OAuthClientUsageInfo[])(OAuthResourceProto.OAuthClientUsageInfo[])super.next();
		}
		public OAuthResourceProto.OAuthClientUsageInfo[] previous() throws ResourceException
		{
			return (OAuthResourceProto.OAuthClientUsageInfo[])(OAuthResourceProto.OAuthClientUsageInfo[])super.previous();
		}
		/**
		 * Wraps the POST result and copies the auth header.
		 */
		public OAuthClientUsageInfoURI POST(OAuthResourceProto.OAuthClientUsageInfo m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new OAuthClientUsageInfoURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthClientUsageInfoURI PUT(OAuthResourceProto.OAuthClientUsageInfo m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new OAuthClientUsageInfoURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthClientUsageInfoURI POSTONPUT(OAuthResourceProto.OAuthClientUsageInfo m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new OAuthClientUsageInfoURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Returns the stored usage row.
		 */
		public OAuthResourceProto.OAuthClientUsageInfo POSTnGET(OAuthResourceProto.OAuthClientUsageInfo m) throws ResourceException
		{
			return (OAuthResourceProto.OAuthClientUsageInfo)super.POSTnGET(m);
		}
		

		public OAuthClientUsageInfoURI setQueryString(String queryStr)
		{
			return setQueryString(new OAuthClientUsageInfoURIQueryString(this, queryStr));
		}
		/**
		 * Reparses any QueryString into the typed class.
		 */
		public OAuthClientUsageInfoURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		/**
		 * super stops this overload from calling itself.
		 */
		public OAuthClientUsageInfoURI setQueryString(OAuthClientUsageInfoURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		/**
		 * Creates the typed query string when absent.
		 */
		public OAuthClientUsageInfoURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new OAuthClientUsageInfoURIQueryString(this));
			}
			return (OAuthClientUsageInfoURIQueryString)super.getQueryString();
		}
		/**
		 * Typed handle from a self URL, without the auth header.
		 */
		public OAuthClientUsageInfoURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new OAuthClientUsageInfoURI(uri);
		}
		
		/**
		 * Typed builder owned by one OAuthClientUsageInfoURI.
		 */
		public class OAuthClientUsageInfoURIQueryString extends QueryString
		{
			
			OAuthClientUsageInfoURI uri = null;
			public OAuthClientUsageInfoURIQueryString(OAuthClientUsageInfoURI uri)
			{
				super(uri);
				this.uri = uri;
				
			}
			public OAuthClientUsageInfoURIQueryString(OAuthClientUsageInfoURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
				
			}
			public OAuthClientUsageInfoURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,  noOfResults);
				return this;
			}
			public OAuthClientUsageInfoURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			/**
			 * Stores this query and returns the URI.
			 */
			public OAuthClientUsageInfoURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

    // Key pairs of one app group, typed to OAuthAppGroup.OAuthKeyPair; RESOURCE.OAUTHKEYPAIR lists
    // the matching columns.
    public static class OAuthKeyPairURI extends URI {

		/**
		 * Four segments: OAuthAppGroup, group id, OAuthKeyPair, key id.
		 */
		OAuthKeyPairURI( java.lang.Object oauth_app_group_id, java.lang.Object key_id ) {
			super( "accounts", combine( '/', new Object[] { "OAuthAppGroup", oauth_app_group_id, "OAuthKeyPair", key_id } ) );
		}

		OAuthKeyPairURI( java.lang.Object oauth_app_group_id ) {
			super( "accounts", combine( '/', new Object[] { "OAuthAppGroup", oauth_app_group_id, "OAuthKeyPair" } ) );
		}

		/**
		 * Rewraps a base URI, leaving the auth header unset.
		 */
		OAuthKeyPairURI( URI uri ) {
			super( "accounts", uri.getUniqueResourceName() );
			setQueryString( ( QueryString ) uri.getQueryString() );
			setRepresentation( uri.getRepresentation() );
		}

		@Override
		public OAuthKeyPairURI setAuthHeader( AuthHeader authHeader ) {
			super.setAuthHeader( authHeader );
			return this;
		}

		/**
		 * Narrowed to OAuthKeyPair; a mismatch throws ClassCastException.
		 */
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthKeyPair GET() throws ResourceException {
			return ( OAuthResourceProto.OAuthAppGroup.OAuthKeyPair ) super.GET();
		}

		/**
		 * Requires a runtime OAuthKeyPair[] array.
		 */
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthKeyPair[] GETS() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthKeyPair[]) ( OAuthResourceProto.OAuthAppGroup.OAuthKeyPair[] ) super.GETS();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthKeyPair[] next() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthKeyPair[]) ( OAuthResourceProto.OAuthAppGroup.OAuthKeyPair[] ) super.next();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthKeyPair[] previous() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthKeyPair[]) ( OAuthResourceProto.OAuthAppGroup.OAuthKeyPair[] ) super.previous();
		}

		/**
		 * Wraps the POST result and copies the auth header.
		 */
		public OAuthKeyPairURI POST ( OAuthResourceProto.OAuthAppGroup.OAuthKeyPair m ) throws ResourceException {
			URI uri = super.POST( m );
			return new OAuthKeyPairURI( uri ).setAuthHeader( getAuthHeader() );
		}

		public OAuthKeyPairURI PUT ( OAuthResourceProto.OAuthAppGroup.OAuthKeyPair m ) throws ResourceException {
			URI uri = super.PUT( m );
			return new OAuthKeyPairURI( uri ).setAuthHeader( getAuthHeader() );
		}

		public OAuthKeyPairURI POSTONPUT ( OAuthResourceProto.OAuthAppGroup.OAuthKeyPair m ) throws ResourceException {
			URI uri = super.POSTONPUT( m );
			return new OAuthKeyPairURI( uri ).setAuthHeader( getAuthHeader() );
		}

		/**
		 * Returns the stored key pair row.
		 */
		public OAuthResourceProto.OAuthAppGroup.OAuthKeyPair POSTnGET ( OAuthResourceProto.OAuthAppGroup.OAuthKeyPair m ) throws ResourceException {
			return ( OAuthResourceProto.OAuthAppGroup.OAuthKeyPair ) super.POSTnGET( m );
		}

		@Override
		public OAuthKeyPairURI setQueryString( String queryStr ) {
			return setQueryString( new OAuthKeyPairURIQueryString( this, queryStr ));
		}

		/**
		 * Rebuilds any QueryString as the typed class.
		 */
		@Override
		public OAuthKeyPairURI setQueryString( QueryString qs ) {
			return setQueryString( qs.toString());
		}

		/**
		 * Stores via super to avoid recursion.
		 */
		public OAuthKeyPairURI setQueryString( OAuthKeyPairURIQueryString qs ) {
			super.setQueryString( qs );
			return this;
		}

		/**
		 * Lazily creates the typed query string.
		 */
		@Override
		public OAuthKeyPairURIQueryString getQueryString() {
			if( !hasQueryString() ) {
				setQueryString( new OAuthKeyPairURIQueryString( this ));
			}
			return ( OAuthKeyPairURIQueryString ) super.getQueryString();
		}

		/**
		 * The auth header is not copied.
		 */
		public OAuthKeyPairURI getInstance( String selfUrl ) {
			URI uri = URI.getInstance( getRESTContext(), getSwitchedRemoteContext(), selfUrl );
			return new OAuthKeyPairURI( uri );
		}

		/**
		 * Query builder bound to one OAuthKeyPairURI.
		 */
		public class OAuthKeyPairURIQueryString extends QueryString {
			OAuthKeyPairURI uri = null;

			public OAuthKeyPairURIQueryString ( OAuthKeyPairURI uri ) {
				super( uri );
				this.uri = uri;
			}

			public OAuthKeyPairURIQueryString ( OAuthKeyPairURI uri, String queryStr ) {
				super( uri, queryStr );
				this.uri = uri;
			}

			@Override
			public OAuthKeyPairURIQueryString setLimit( int startIndex, int noOfResults ) {
				super.setLimit( startIndex, noOfResults );
				return this;
			}

			@Override
			public OAuthKeyPairURIQueryString setCriteria( Criteria criteria ) {
				super.setCriteria( criteria );
				return this;
			}

			/**
			 * Stores this query and returns the URI.
			 */
			@Override
			public OAuthKeyPairURI build() {
				return uri.setQueryString( this );
			}
		}
	}

		// OpenId rows of one client; the short OAuthOpenId type is imported as
		// OAuthAppGroup.OAuthClient.OAuthOpenId.
		public static class OAuthOpenIdURI extends URI {
			OAuthOpenIdURI(Object oauth_app_group_id, Object client_id, Object zid) {
				super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthOpenId", zid}));
			}
			OAuthOpenIdURI(Object oauth_app_group_id, Object client_id) {
				super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthOpenId"}));
			}
			/**
			 * Rewraps a base URI without its auth header.
			 */
			OAuthOpenIdURI(URI uri) {
				super("accounts", uri.getUniqueResourceName());
				setQueryString((QueryString) uri.getQueryString());
				setRepresentation(uri.getRepresentation());
			}
			@Override
			public OAuthOpenIdURI setAuthHeader(AuthHeader authHeader) {
				super.setAuthHeader(authHeader);
				return this;
			}
			/**
			 * Narrowed to OAuthOpenId; a mismatch throws ClassCastException.
			 */
			@Override
			public OAuthOpenId GET() throws ResourceException {
				return(OAuthOpenId) super.GET();
			}
			/**
			 * Requires a runtime OAuthOpenId[] array.
			 */
			@Override
			public OAuthOpenId[] GETS() throws ResourceException {
				return(OAuthOpenId[]) super.GETS();
			}

			@Override
			public OAuthOpenId[] next() throws ResourceException {
				return(OAuthOpenId[]) super.next();
			}

			@Override
			public OAuthOpenId[] previous() throws ResourceException {
				return(OAuthOpenId[]) super.previous();
			}
			
			/**
			 * Wraps the POST result and copies the auth header.
			 */
			public OAuthOpenIdURI POST(OAuthOpenId m) throws ResourceException {
				URI uri = super.POST(m);
				return new OAuthOpenIdURI(uri).setAuthHeader(getAuthHeader());
			}
			public OAuthOpenIdURI PUT(OAuthOpenId m) throws ResourceException {
				URI uri = super.PUT(m);
				return new OAuthOpenIdURI(uri).setAuthHeader(getAuthHeader());
			}
			public OAuthOpenIdURI POSTONPUT(OAuthOpenId m) throws ResourceException {
				URI uri = super.POSTONPUT(m);
				return new OAuthOpenIdURI(uri).setAuthHeader(getAuthHeader());
			}
			/**
			 * Returns the stored OpenId row.
			 */
			public OAuthOpenId POSTnGET(OAuthOpenId m) throws ResourceException {
				return(OAuthOpenId) super.POSTnGET(m);
			}
		
			@Override
			public OAuthOpenIdURI setQueryString(String queryStr) {
				return setQueryString(new OAuthOpenIdURIQueryString(this, queryStr));
			}
			/**
			 * Reparses any QueryString into the typed class.
			 */
			@Override
			public OAuthOpenIdURI setQueryString(QueryString qs) {
				return setQueryString(qs.toString());
			}
			/**
			 * super avoids re-selecting this overload.
			 */
			public OAuthOpenIdURI setQueryString(OAuthOpenIdURIQueryString  qs) {
				super.setQueryString(qs);
				return this;
			}
			/**
			 * Creates the typed query string on first use.
			 */
			@Override
			public OAuthOpenIdURIQueryString getQueryString() {
				if(!hasQueryString()) {
					setQueryString(new OAuthOpenIdURIQueryString(this));
				}
				return (OAuthOpenIdURIQueryString) super.getQueryString();
			}
			/**
			 * Typed handle from a self URL; set the auth header again.
			 */
			public OAuthOpenIdURI getInstance(String selfUrl) {
				URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
				return new OAuthOpenIdURI(uri);
			}
			/**
			 * Typed builder owned by one OAuthOpenIdURI.
			 */
			public class OAuthOpenIdURIQueryString extends QueryString {
				OAuthOpenIdURI uri = null;
				public OAuthOpenIdURIQueryString(OAuthOpenIdURI uri) {
					super(uri);
					this.uri=uri;
				}
				public OAuthOpenIdURIQueryString(OAuthOpenIdURI uri, String queryStr) {
					super(uri, queryStr);
					this.uri=uri;
				}
				@Override
				public OAuthOpenIdURIQueryString setLimit(int startIndex, int noOfResults) {
					super.setLimit(startIndex, noOfResults);
					return this;
				}
				@Override
				public OAuthOpenIdURIQueryString setCriteria(Criteria criteria) {
					super.setCriteria(criteria);
					return this;
				}
				/**
				 * Stores this query and returns the URI.
				 */
				@Override
				public OAuthOpenIdURI build() {
					return uri.setQueryString(this);
				}
			}
		}

    // Scopes of a refresh token, typed to OAuthRefreshToken.OAuthRefreshTokenScopes; the columns
    // are in RESOURCE.OAUTHREFRESHTOKENSCOPES.
    public static class OAuthRefreshTokenScopesURI extends URI {
        
        OAuthRefreshTokenScopesURI (Object oauth_app_group_id, Object client_id, Object refresh_token, Object scope_id) {
            super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthRefreshToken", refresh_token, "OAuthRefreshTokenScopes", scope_id}));
        }
        
        OAuthRefreshTokenScopesURI (Object oauth_app_group_id, Object client_id, Object refresh_token) {
            super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthRefreshToken", refresh_token, "OAuthRefreshTokenScopes"}));
        }
    
        /**
         * Rewraps a base URI, leaving the auth header unset.
         */
        OAuthRefreshTokenScopesURI (URI _uri) {
            super("accounts", _uri.getUniqueResourceName());
            setQueryString((QueryString) _uri.getQueryString());
            setRepresentation(_uri.getRepresentation());
        }
        
        @Override
        public OAuthRefreshTokenScopesURI setAuthHeader(AuthHeader _authHeader) {
            super.setAuthHeader(_authHeader);
            return this;
        }
    
        /**
         * Narrowed to OAuthRefreshTokenScopes; a mismatch throws ClassCastException.
         */
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes GET() throws ResourceException {
    		return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes) super.GET();
        }
    
        /**
         * Requires a runtime OAuthRefreshTokenScopes[] array.
         */
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes[] GETS() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes[]) (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes[]) super.GETS();
        }
    
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes[] next() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes[]) (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes[]) super.next();
        }
    
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes[] previous() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes[]) (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes[]) super.previous();
        }
    
        /**
         * Wraps the POST result and copies the auth header.
         */
        public OAuthRefreshTokenScopesURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes _c) throws ResourceException {
            URI _s = super.POST(_c);
            return new OAuthRefreshTokenScopesURI(_s).setAuthHeader(getAuthHeader());
        }
    
        public OAuthRefreshTokenScopesURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes _c) throws ResourceException {
            URI _s = super.PUT(_c);
            return new OAuthRefreshTokenScopesURI(_s).setAuthHeader(getAuthHeader());
        }
    
        public OAuthRefreshTokenScopesURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes _c) throws ResourceException {
            URI _s = super.POSTONPUT(_c);
            return new OAuthRefreshTokenScopesURI(_s).setAuthHeader(getAuthHeader());
        }
    
        /**
         * Returns the stored scope row.
         */
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes _c) throws ResourceException {
    		return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes) super.POSTnGET(_c);
        }
    
        @Override
        public OAuthRefreshTokenScopesURI setQueryString(String _qs) {
            return setQueryString(new OAuthRefreshTokenScopesURIQueryString(this, _qs));
        }
    
        /**
         * Rebuilds any QueryString as the typed class via toString.
         */
        @Override
        public OAuthRefreshTokenScopesURI setQueryString(QueryString _qs) {
            return setQueryString(_qs.toString());
        }
    
        /**
         * Stores via super so the call does not recurse.
         */
        public OAuthRefreshTokenScopesURI setQueryString(OAuthRefreshTokenScopesURIQueryString _qs) {
            super.setQueryString(_qs);
            return this;
        }
    
        /**
         * Lazily attaches the typed query string.
         */
        @Override
        public OAuthRefreshTokenScopesURIQueryString getQueryString() {
            if(!hasQueryString()) {
                setQueryString(new OAuthRefreshTokenScopesURIQueryString(this));
            }
            return (OAuthRefreshTokenScopesURIQueryString) super.getQueryString();
        }
    
        /**
         * The auth header is not copied.
         */
        public OAuthRefreshTokenScopesURI getInstance(String _selfUrl) {
            URI _s = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), _selfUrl);
            return new OAuthRefreshTokenScopesURI(_s);
        }
    
        /**
         * Query builder bound to one OAuthRefreshTokenScopesURI.
         */
        public class OAuthRefreshTokenScopesURIQueryString extends QueryString {
            OAuthRefreshTokenScopesURI uri = null;
        
            public OAuthRefreshTokenScopesURIQueryString(OAuthRefreshTokenScopesURI _uri) {
                super(_uri);
                this.uri = _uri;
            }
        
            public OAuthRefreshTokenScopesURIQueryString(OAuthRefreshTokenScopesURI _uri, String _qs) {
                super(_uri, _qs);
                this.uri = _uri;
            }
        
            /**
             * _i and _n are the start index and result count, passed on unchanged.
             */
            @Override
            public OAuthRefreshTokenScopesURIQueryString setLimit(int _i, int _n) {
                super.setLimit(_i, _n);
                return this;
            }
        
            @Override
            public OAuthRefreshTokenScopesURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }
        
            /**
             * Stores this query and returns the URI.
             */
            @Override
            public OAuthRefreshTokenScopesURI build() {
                return uri.setQueryString(this);
            }
        }
    }

	// Token usage rows under one client usage entry, typed to
	// OAuthClientUsageInfo.OAuthTokenUsageInfo.
	public static class OAuthTokenUsageInfoURI extends URI{
		OAuthTokenUsageInfoURI(Object client_zid, Object refresh_token_ref_id)
		{
			super("accounts", combine('/', new Object[]{"OAuthClientUsageInfo", client_zid, "OAuthTokenUsageInfo", refresh_token_ref_id}));
		}
		OAuthTokenUsageInfoURI(Object client_zid)
		{
			super("accounts", combine('/', new Object[]{"OAuthClientUsageInfo", client_zid, "OAuthTokenUsageInfo"}));
		}
		/**
		 * Rewraps a base URI without its auth header.
		 */
		OAuthTokenUsageInfoURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		/**
		 * Returns this with the narrow type for chaining.
		 */
		public OAuthTokenUsageInfoURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Narrowed to OAuthTokenUsageInfo; a mismatch throws ClassCastException.
		 */
		public OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo GET() throws ResourceException
		{
			return (OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo)super.GET();
		}
		/**
		 * Requires a runtime OAuthTokenUsageInfo[] array.
		 */
		public OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo[] GETS() throws ResourceException
		{
			return (OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo[])(OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo[])super.GETS();
		}
		public OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo[] next() throws ResourceException
		{
			return (OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo[])(OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo[])super.next();
		}
		public OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo[] previous() throws ResourceException
		{
			return (OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo[])(OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo[])super.previous();
		}
		/**
		 * Wraps the POST result and copies the auth header.
		 */
		public OAuthTokenUsageInfoURI POST(OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new OAuthTokenUsageInfoURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthTokenUsageInfoURI PUT(OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new OAuthTokenUsageInfoURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthTokenUsageInfoURI POSTONPUT(OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new OAuthTokenUsageInfoURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Returns the stored token usage row.
		 */
		public OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo POSTnGET(OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo m) throws ResourceException
		{
			return (OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo)super.POSTnGET(m);
		}
		

		public OAuthTokenUsageInfoURI setQueryString(String queryStr)
		{
			return setQueryString(new OAuthTokenUsageInfoURIQueryString(this, queryStr));
		}
		/**
		 * Reparses any QueryString into the typed class.
		 */
		public OAuthTokenUsageInfoURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		/**
		 * super prevents this overload from calling itself.
		 */
		public OAuthTokenUsageInfoURI setQueryString(OAuthTokenUsageInfoURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		/**
		 * Creates the typed query string when none is stored.
		 */
		public OAuthTokenUsageInfoURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new OAuthTokenUsageInfoURIQueryString(this));
			}
			return (OAuthTokenUsageInfoURIQueryString)super.getQueryString();
		}
		/**
		 * Typed handle from a self URL, without the auth header.
		 */
		public OAuthTokenUsageInfoURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new OAuthTokenUsageInfoURI(uri);
		}
		
		/**
		 * Typed builder owned by one OAuthTokenUsageInfoURI.
		 */
		public class OAuthTokenUsageInfoURIQueryString extends QueryString
		{
			
			OAuthTokenUsageInfoURI uri = null;
			public OAuthTokenUsageInfoURIQueryString(OAuthTokenUsageInfoURI uri)
			{
				super(uri);
				this.uri = uri;
				
			}
			public OAuthTokenUsageInfoURIQueryString(OAuthTokenUsageInfoURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
				
			}
			public OAuthTokenUsageInfoURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,  noOfResults);
				return this;
			}
			public OAuthTokenUsageInfoURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			/**
			 * Stores this query and returns the URI.
			 */
			public OAuthTokenUsageInfoURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
}
