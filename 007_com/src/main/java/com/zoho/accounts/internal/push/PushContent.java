/*
 * Gathers the details shown in one push notification, such as sign-in location, device OS and
 * browser, calling service, push category and migration data. It serializes them as a flat JSON
 * object. The constructor derives type and category from the push type. setIPInfo, setUserAgent,
 * setApp and setUserDevice each take a raw input and immediately derive further fields from it, so
 * those fields reflect state at the moment of the call. toJSON reads every field as it stands and
 * merges secretParams on top.
 */
package com.zoho.accounts.internal.push;

import com.adventnet.iam.security.UserAgent;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.actions.oauth2.OAuthMobileSSOUtil;
import com.zoho.accounts.internal.oauth2.OAuthMobileDetails;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.accounts.internal.util.PushUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam2.rest.RestProtoUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class PushContent {
	private String country;
	private String tokenID;
	private String os;
	private String city;
	/**
	 * Nullable; setSubCategory copies the same value into preference.
	 */
	private Integer subCategory;
	private String serviceName;
	private int type;
	private String zuid;
	private String serviceDisplayName;
	private String browser;
	private String category;
	private long time;
	private String pushMessage;
	private String mobileSSODisplayName;
	private JSONObject secretParams;
	private String oldZUID;
	private boolean migrationMode;
	private String serverURL;
	/**
	 * Sent under the wire key "category", while the category field goes out as "_category".
	 */
	private Integer preference;
	private String ipAddress;
	private String userAgentString;
	private PushUtil.PushType pushType;
	private AppResourceProto.App app;
	private String mobileAppClientID;
	
	/**
	 * Wire names for toJSON; PREFERENCE maps to "category" and CATEGORY to "_category", so the two
	 * must not be swapped.
	 */
	public enum NotificationKey {
		COUNTRY("country"),
		TOKENID("tokenid"),
		OS("os"),
		CITY("city"),
		SUB_CATEGORY("sub_category"),
		SERVICE_NAME("service_name"),
		IP("ip"),
		TYPE("type"),
		ZUID("zuid"),
		SERVICE_DISPLAY_NAME("service_display_name"),
		BROWSER("browser"),
		CATEGORY("_category"),
		TIME("time"),
		PUSH_MSG("_push_msg"),
		MOBILE_SSO_DISPLAY_NAME("mobilesso_display_name"),
		OLD_ZUID("old_zuid"),
		MIGRATION_MODE("is_migration_mode"),
		PREFERENCE("category"),
		ADDITIONAL_INFO("_add_info"),
		SERVER_URL("url")
		;

		private final String keyName;

		private NotificationKey(String keyName) {
			this.keyName = keyName;
		}

		public String getKeyName() {
			return this.keyName;
		}
	}


	/**
	 * A null push type leaves type at 0 and category null.
	 */
	public PushContent(PushUtil.PushType pushType,String pushMessage, String zuid){
		this.pushType=pushType;
		this.pushMessage=pushMessage;
		this.zuid=zuid;
		buildPushTypeInformation();
	}

	public String getIPInfo() {
		return ipAddress;
	}

	/**
	 * Derives city and country from the address immediately, overwriting any values set earlier
	 * with setCity or setCountry.
	 */
	public PushContent setIPInfo(String ipAddress) {
		this.ipAddress = ipAddress;
		buildIPInformation();
		return this;
	}

	public String getUserAgent() {
		return userAgentString;
	}
	/**
	 * Overwrites os and browser with the values UserAgent parses from the string.
	 */
	public PushContent setUserAgent(String userAgent) {
		this.userAgentString = userAgent;
		buildUserAgentInformation();
		return this;
	}

	public AppResourceProto.App getApp() {
		return app;
	}

	/**
	 * Call this after setMobileAppClientID, because the mobile SSO display name is resolved from
	 * that id here and not later. A null app falls back to the AaaServer app.
	 */
	public PushContent setApp(AppResourceProto.App app) {
		this.app = app;
		buildAppInformation();
		return this;
	}

	public String getMobileAppClientID() {
		return mobileAppClientID;
	}

	public PushContent setMobileAppClientID(String mobileAppClientID) {
		this.mobileAppClientID = mobileAppClientID;
		return this;
	}

	/**
	 * Keeps no reference to the device; it only derives oldZUID and migrationMode from it, and
	 * does nothing for null.
	 */
	public PushContent setUserDevice(AccountsProto.Account.User.UserDevice userDevice) {
		buildMigrationInformation(userDevice);
		return this;
	}

	public String getCountry() {
		return country;
	}
	public PushContent setCountry(String country) {
		this.country = country;
		return this;
	}
	public String getTokenID() {
		return tokenID;
	}
	public PushContent setTokenID(String tokenID) {
		this.tokenID = tokenID;
		return this;
	}
	public String getOs() {
		return os;
	}
	public PushContent setOs(String os) {
		this.os = os;
		return this;
	}
	public String getCity() {
		return city;
	}
	public PushContent setCity(String city) {
		this.city = city;
		return this;
	}

	public int getSubCategory() {
		return subCategory;
	}
	public PushContent setSubCategory(Integer subCategory) {
		this.subCategory = subCategory;
		// Preference is kept equal to the sub-category, so both keys carry the same value in
		// toJSON.
		this.preference=subCategory;
		return this;
	}
	public String getServiceName() {
		return serviceName;
	}
	public PushContent setServiceName(String serviceName) {
		this.serviceName = serviceName;
		return this;
	}
	public int getType() {
		return type;
	}
	public PushContent setType(int type) {
		this.type = type;
		return this;
	}
	public String getZuid() {
		return zuid;
	}
	public PushContent setZuid(String zuid) {
		this.zuid = zuid;
		return this;
	}
	public String getOldZUID() {
		return oldZUID;
	}
	public PushContent setOldZUID(String oldZUID) {
		this.oldZUID=oldZUID;
		return this;
	}
	public String getBrowser() {
		return browser;
	}
	public PushContent setBrowser(String browser) {
		this.browser = browser;
		return this;
	}
	public String getCategory() {
		return category;
	}
	public PushContent setCategory(String category) {
		this.category = category;
		return this;
	}
	public long getTime() {
		return time;
	}
	public PushContent setTime(long time) {
		this.time = time;
		return this;
	}
	public String getPushMessage() {
		return pushMessage;
	}
	public PushContent setPushMessage(String pushMessage) {
		this.pushMessage = pushMessage;
		return this;
	}
	public String getServiceDisplayName() {
		return serviceDisplayName;
	}
	public PushContent setServiceDisplayName(String serviceDisplayName) {
		this.serviceDisplayName = serviceDisplayName;
		return this;
	}
	public String getMobileSSODisplayName() {
		return mobileSSODisplayName;
	}
	public PushContent setMobileSSODisplayName(String mobileSSODisplayName) {
		this.mobileSSODisplayName = mobileSSODisplayName;
		return this;
	}
	public JSONObject getSecretParams() {
		return secretParams;
	}
	public PushContent setSecretParams(JSONObject secretParams) {
		this.secretParams = secretParams;
		return this;
	}
	public boolean getMigrationMode() {
		return migrationMode;
	}
	public PushContent setMigrationMode(boolean migrationMode) {
		this.migrationMode = migrationMode;
		return this;
	}
	public String getServerURL() {
		return serverURL;
	}
	/**
	 * Unlike the other setters this returns void, so it cannot be chained.
	 */
	public void setServerURL(String serverURL) {
		this.serverURL = serverURL;
	}

	private void buildIPInformation() {
		IPInfo ipInfo=IPInfo.getIPInfoWithoutException(ipAddress);
		// A null lookup result leaves city and country untouched.
		if(ipInfo==null) return;
		this.city=ipInfo.getCity();
		this.country=ipInfo.getCountryName();
	}

	private void buildUserAgentInformation() {
		UserAgent userAgent = new UserAgent(userAgentString);
		this.os=userAgent.getOsName();	
		this.browser=userAgent.getBrowserName();
	}

	private void buildAppInformation() {
		// The field was just assigned by setApp, so the fallback applies only when null was
		// passed.
		this.app = app!=null?app:Util.getApp("AaaServer");
		this.serviceDisplayName = app.getDisplayName();
		this.serviceName = app.getAppName();
		// Looks up mobile app details by mobileAppClientID as it stands now. When none are found,
		// the display name is left unchanged.
		OAuthMobileDetails oAuthDetails=OAuthMobileSSOUtil.getAppDetails(mobileAppClientID);
		if(oAuthDetails!=null)
			this.mobileSSODisplayName=oAuthDetails.getDisplayName();
	}

	private void buildPushTypeInformation() {
		if(pushType==null) return;
		// Type is the enum ordinal, so reordering PushUtil.PushType constants changes the number
		// sent. Category is the constant's name.
		this.type=pushType.ordinal();
		this.category=pushType.name();
	}

	private static final Logger LOGGER=Logger.getLogger(PushContent.class.getName());
	private void buildMigrationInformation(AccountsProto.Account.User.UserDevice userDevice) {
		if(userDevice==null) return;
		try {
			// Only devices whose mode equals dcmigrated trigger the fetch. It reads the parent
			// user's user_migrated_zuid property and decrypts it with the cross-DC EAR label into
			// oldZUID.
			if(AccountsInternalConst.DeviceAuthMode.dcmigrated.getIntValue()==userDevice.getMode()) {
				AccountsProto.Account.User.Properties props=(AccountsProto.Account.User.Properties) RestProtoUtil.GET(Accounts.getPropertiesURI(userDevice.getParent().getZaid(), userDevice.getParent().getZuid(), "user_migrated_zuid"));
				if(props!=null)
					oldZUID=CryptoUtil.EARDecrypt(AccountsInternalConst.AccountsEARLabel.CROSSDC_ACCOUNTS_EAR_SECRET_LABEL.getLabel(), props.getPropValue(), false);
			}
		}catch(Exception ex) {
			// Fetch or decryption failures are logged and swallowed, leaving oldZUID unchanged so
			// the migration-mode check below still runs.
			LOGGER.log(Level.WARNING,"Exception occured while building Migration Information, {0}",ex);
		}
		// Migration mode turns on when the V2 flag is enabled or the device owner's zaid appears
		// in the comma-separated org list. It is never set back to false here.
		if(AccountsConfiguration.ONEAUTH_PREMIGRATIONV2_ENABLED_ORGS.toBooleanValue() || AccountsConfiguration.ONEAUTH_PREMIGRATION_ENABLED_ORGS.checkCommaSpearatedList(userDevice.getParent().getZaid(), false))
			this.migrationMode = true;
	}

	public JSONObject toJSON() {
		JSONObject rslt =  new JSONObject();
		// Missing country and city are sent as the literal text "null", while other null fields
		// are dropped by org.json.
		rslt.put(NotificationKey.COUNTRY.getKeyName(), country!=null?country:"null");
		rslt.put(NotificationKey.TOKENID.getKeyName(), tokenID);
		rslt.put(NotificationKey.OS.getKeyName(), os);
		rslt.put(NotificationKey.CITY.getKeyName(), city!=null?city:"null");
		rslt.put(NotificationKey.SUB_CATEGORY.getKeyName(), subCategory);
		rslt.put(NotificationKey.SERVICE_NAME.getKeyName(), serviceName);
		rslt.put(NotificationKey.IP.getKeyName(), ipAddress);
		rslt.put(NotificationKey.TYPE.getKeyName(), type);
		rslt.put(NotificationKey.ZUID.getKeyName(), zuid);
		rslt.put(NotificationKey.OLD_ZUID.getKeyName(), oldZUID);
		rslt.put(NotificationKey.SERVICE_DISPLAY_NAME.getKeyName(), serviceDisplayName);
		rslt.put(NotificationKey.BROWSER.getKeyName(), browser);
		rslt.put(NotificationKey.CATEGORY.getKeyName(), category);
		rslt.put(NotificationKey.TIME.getKeyName(), time);
		rslt.put(NotificationKey.PUSH_MSG.getKeyName(), pushMessage);
		rslt.put(NotificationKey.MOBILE_SSO_DISPLAY_NAME.getKeyName(), mobileSSODisplayName);
		rslt.put(NotificationKey.MIGRATION_MODE.getKeyName(), migrationMode);
		rslt.put(NotificationKey.PREFERENCE.getKeyName(), preference);
		rslt.put(NotificationKey.SERVER_URL.getKeyName(), serverURL);
		// Additional info is always sent as an empty string.
		rslt.put(NotificationKey.ADDITIONAL_INFO.getKeyName(), "");
		// Secret params are merged last and override any standard key of the same name, so a
		// "zuid" entry replaces the content's zuid.
		if(secretParams != null) {
			for(String key : secretParams.keySet()) {
				rslt.put(key, (Object) secretParams.get(key));
			}
		}
		return rslt;
	}

	public String toJSONString() {
		return toJSON().toString();
	}
}
