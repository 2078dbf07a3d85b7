/*
 * Holds display data for one mobile app on one device, taken from the app proto at construction,
 * plus that device's verification keys keyed by store id. The redirect URL is not in the proto:
 * getRedirectUrl fetches it from the device client's redirect URL resource on first call and
 * caches it.
 */
package com.zoho.accounts.internal.oauth2;

import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OAuthMobileDetails {

	private static final Logger LOGGER = Logger.getLogger(OAuthMobileDetails.class.getName());
	private String appService;
	private String appName;
	private String displayName;
	private OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices device;
	private OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails deviceDetails;
	private String appLogo;
	private String description;
	private AccountsInternalConst.MobileAppType appType;
	/**
	 * Null until the first successful fetch in getRedirectUrl.
	 */
	private String redirectUrl;
	/**
	 * Null when no key list was given; otherwise maps store id to keys.
	 */
	private Map<Integer, String> verificationKeysMap;

	public OAuthMobileDetails(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName app, OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices device,
			OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails deviceDetails, List<OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileAppVerificationKeys> verificationKeysList) {
		super();
		this.appLogo = app.getAppLogo();
		this.appName = app.getMobileAppName();
		this.displayName = app.getDisplayName();
		// The service name comes from the app's parent service proto.
		this.appService = app.getParent().getServiceName();
		this.device = device;
		this.deviceDetails = deviceDetails;
		this.setDescription(app.getDescription());
		// The proto's app type value is mapped to the MobileAppType constant.
		this.appType = AccountsInternalConst.MobileAppType.getMobileAppType(app.getAppType());
		populateVerificationKeysMap(verificationKeysList);
	}
	
	private void populateVerificationKeysMap(List<OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileAppVerificationKeys> verificationKeysList)
	{
		// A null list leaves the map null, whereas an empty list gives an empty map.
		if(verificationKeysList == null)
		{
			this.verificationKeysMap = null;
			return;
		}
		this.verificationKeysMap = new HashMap<>();
		for(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileAppVerificationKeys key : verificationKeysList)
		{
			// If two entries share a store id, the later one replaces the earlier.
			this.verificationKeysMap.put(Integer.valueOf(key.getStoreId()), key.getKeys());
		}
	}

	public String getAppService() {
		return appService;
	}

	public void setAppService(String appService) {
		this.appService = appService;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices getDevice() {
		return device;
	}

	public void setDevice(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices device) {
		this.device = device;
	}

	public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails getDeviceDetails() {
		return deviceDetails;
	}

	public void setDeviceDetails(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails deviceDetails) {
		this.deviceDetails = deviceDetails;
	}

	public String getAppLogo() {
		return appLogo;
	}

	public void setAppLogo(String appLogo) {
		this.appLogo = appLogo;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public AccountsInternalConst.MobileAppType getAppType() {
		return appType;
	}

	public void setAppType(AccountsInternalConst.MobileAppType appType) {
		this.appType = appType;
	}

	public String getRedirectUrl() {
		if (this.redirectUrl == null) {
			// The device must be set, because the client id is read from it.
			String clientId = device.getOauthClientId();
			try {
				// The app group is derived from the client id before the GET.
				OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL redirectUrl = OAuthResource
						.getOAuthRedirectURLURI(OAuth2Util.getAppGroupIDFromClientZID(clientId), clientId).GET();
				this.redirectUrl = redirectUrl.getRedirectUrl();
			} catch (Exception e) {
				// A failed fetch is logged and null is returned; the cache stays empty, so the
				// next call tries again.
				LOGGER.log(Level.WARNING, "Exception while fetching redirect url of client ", e);
			}
		}
		return this.redirectUrl;
	}

	/**
	 * @return the displayName
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * @param displayName the displayName to set
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	public Map<Integer,String> getVerificationKeys()
	{
		// Returns the held map itself, so a change made by the caller changes this object.
		return this.verificationKeysMap;
	}
	
}
