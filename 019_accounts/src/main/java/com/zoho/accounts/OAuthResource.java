package com.zoho.accounts;

import com.zoho.accounts.base.Accounts;
import com.zoho.resource.util.RESTUtil;

@SuppressWarnings({ "cast", "rawtypes", "unchecked" })
public class OAuthResource extends Accounts{

	// Each nested enum describes one resource of the "accounts" service. Its constants are the
	// columns, table() gives the resource key, and sqlname() resolves the table name through
	// RESTUtil. The enums share no common type, so all three methods are repeated in each one. A
	// new resource needs all three, with the key written identically in table() and sqlname().
	public static class RESOURCE{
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
			 * column() returns the constant's name verbatim, so a constant's spelling is its
			 * column name. Renaming or re-casing a constant changes the column it maps to. Names
			 * such as CREATED_TIME or ZID appear in many enums and yield the same string, so a
			 * column string alone does not identify its table.
			 */
			public String column(){
				return name();
			}
			/**
			 * The key is the lower-cased enum name; for example OAUTHGRANTTOKEN gives
			 * "oauthgranttoken". The same literal is repeated as the second argument of sqlname(),
			 * and the two must stay equal.
			 */
			public static String table(){
				return "oauthgranttoken";
			}
			/**
			 * The third argument is the mapped table name, but it is not returned directly. The
			 * result is whatever RESTUtil.checkROTable returns for the service "accounts", this
			 * key and this name, computed afresh on every call.
			 */
			public static String sqlname(){
				return RESTUtil.checkROTable("accounts","oauthgranttoken","IAMOAuthGrantToken");
			}
		}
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
			 * The casing of this SQL name cannot be derived from the key either. "authtooauth"
			 * maps to "IAMAuthtoOAuth" with a lower-case "to", so copy the string rather than
			 * generating it.
			 */
			public static String sqlname(){
				return RESTUtil.checkROTable("accounts","authtooauth","IAMAuthtoOAuth");
			}
		}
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
		 * The type column is spelled ZIDTYPE here, without the underscore that ZID_TYPE has in
		 * other enums. Because column() returns name(), renaming it to match would change the
		 * column string it produces. The other ORGINFO enums use the same spelling.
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
			public static String sqlname(){
				// The SQL name here breaks the "IAM" plus key pattern of its neighbours. The key
				// is "oauthredirecturl" but the name is "IAMOAuthClientRedirectURL", so it cannot
				// be rebuilt from the enum name and must be kept as written.
				return RESTUtil.checkROTable("accounts","oauthredirecturl","IAMOAuthClientRedirectURL");
			}
		}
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
		public enum OAUTHACCESSTOKENORGINFO{
			ZID,
			ZIDTYPE,
			SERVICE_NAME,
			CREATED_TIME;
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
		public enum OAUTHMOBILEUSERDEVICECLIENTS{
			CLIENT_ZID,
			USER_ZUID,
			REFRESH_TOKEN;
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
		public enum OAUTHREFRESHTOKEN{
			USER_ZID,
			ZID_TYPE,
			REFRESH_TOKEN,
			CREATED_TIME,
			MODIFIED_TIME,
			DEVICE_NAME,
			IS_ACTIVE,
			IP_AUDIT_INFO,
			ORG_TYPE;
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
		 * OAUTH_APP_GROUP_ID is the column that the id given to getOAuthAppGroupURI(Object) is
		 * named after; the constant's spelling is the column name through column().
		 */
		public enum OAUTHAPPGROUP{
			OAUTH_APP_GROUP_ID,
			OAUTH_APP_GROUP_NAME,
			DESCRIPTION,
			CREATED_TIME,
			MODIFIED_TIME;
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
	}

	// The id is typed Object and passed on unchanged, with no null or type check here. A call with
	// a null literal binds to this overload, not the no-argument one, because this is the only
	// overload that takes an argument.
	public static OAuthAppGroupURI getOAuthAppGroupURI(Object oauth_app_group_id){
		return new OAuthAppGroupURI(oauth_app_group_id);
	}
	// Builds the URI without a group id. Use this overload instead of passing null, since null
	// selects the one-argument form.
	public static OAuthAppGroupURI getOAuthAppGroupURI(){
		return new OAuthAppGroupURI();
	}


}
