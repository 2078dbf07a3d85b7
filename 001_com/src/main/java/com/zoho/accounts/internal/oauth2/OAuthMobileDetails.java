/*
 * Holds the details of one mobile app on one of its devices, copied from the app, device and
 * device-details protobuf messages when it is built. Most values are plain fields behind getters
 * and setters. The redirect URL is different: it is fetched from the OAuth resource store on the
 * first call to getRedirectUrl and cached in the object.
 */
package com.zoho.accounts.internal.oauth2;

import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL;
import com.zoho.accounts.OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName;
import com.zoho.accounts.OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices;
import com.zoho.accounts.OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails;
import com.zoho.accounts.internal.util.AccountsInternalConst.MobileAppType;
import com.zoho.resource.ResourceException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class OAuthMobileDetails {

	private static final Logger LOGGER = Logger.getLogger(OAuthMobileDetails.class.getName());
	private String appName;
	private String appService;
	private String displayName;
	private OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices device;
	private OAuthMobileDevicesDetails deviceDetails;
	private String appLogo;
	private String description;
	private MobileAppType appType;
	/**
	 * Cached redirect URL, which stays null until getRedirectUrl fetches it successfully.
	 */
	private String redirectUrl;

	
	/**
	 * The display name starts out equal to the app name and can be changed later through
	 * setDisplayName. The service name comes from the app's parent service, and the app type is
	 * mapped from the raw value through MobileAppType.getMobileAppType.
	 */
	public OAuthMobileDetails( OAuthMobileAppName app, OAuthMobileDevices device,OAuthMobileDevicesDetails deviceDetails)
	{
		this.appLogo=app.getAppLogo();
		this.appName=app.getMobileAppName();
		this.setDisplayName(app.getMobileAppName());
		this.appService=app.getParent().getServiceName();
		this.device=device;
		this.deviceDetails=deviceDetails;
		this.setDescription(app.getDescription());
		this.appType=MobileAppType.getMobileAppType(app.getAppType());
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
	public OAuthMobileDevices getDevice() {
		return device;
	}

	public void setDevice(OAuthMobileDevices device) {
		this.device = device;
	}

	public OAuthMobileDevicesDetails getDeviceDetails() {
		return deviceDetails;
	}

	public void setDeviceDetails(OAuthMobileDevicesDetails deviceDetails) {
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

	public MobileAppType getAppType() {
		return appType;
	}

	public void setAppType(MobileAppType appType) {
		this.appType = appType;
	}

	/**
	 * On a cache miss, this uses the device's OAuth client ID to get the app group ID, then GETs
	 * the redirect URL resource for that group and client.
	 */
	public String getRedirectUrl() 
	{
		if(redirectUrl ==null)
		{
			String clientId=device.getOauthClientId();
			try
			{
				// This local variable hides the field, so the next line writes to this.redirectUrl
				// to cache the result.
				OAuthRedirectURL redirectUrl=OAuthResource.getOAuthRedirectURLURI(OAuth2Util.getAppGroupIDFromClientZID(clientId), clientId).GET();
				this.redirectUrl=redirectUrl.getRedirectUrl();
			}
			catch(ResourceException e)
			{
				// A failed fetch leaves the field null, so this call returns null and the next
				// call tries the fetch again.
				LOGGER.log(Level.WARNING,"Exception while fetching redirect url of client ",e);
			}
		}
		return redirectUrl;
	}
	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}


}
