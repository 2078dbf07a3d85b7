/*
 * Looks up, filters and removes a user's OneAuth device records through REST proto resources, and
 * maps legacy version 1 setup modes and preferences onto the newer device settings. All device
 * lookups query the same user device URI and differ only in their criteria on app version and
 * mode; the registered-device lookup also drops system-generated tokens afterwards. Version checks
 * read the device's app version string, and a missing value counts as version 1. Deleting a device
 * removes the device record first, and only on success revokes its refresh token and key store
 * entry.
 */
package com.zoho.accounts.internal.util;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.PreferenceURI;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.AccountsConstants.AuthModes;
import com.zoho.accounts.AccountsConstants.MFAPreference;
import com.zoho.accounts.AccountsProto.Account.User.OneAuthPreference;
import com.zoho.accounts.AccountsProto.Account.User.Preference;
import com.zoho.accounts.AccountsProto.Account.User.UserDevice;
import com.zoho.accounts.internal.Version;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst.BioType;
import com.zoho.accounts.internal.util.AccountsInternalConst.DeviceAuthMode;
import com.zoho.accounts.internal.util.AccountsInternalConst.DevicePrefOption;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthTokenRevokeReason;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.Criteria.Comparator;

import java.util.ArrayList;
import java.util.List;

public class UserDeviceUtil {
	
	public static final String MYZOHO_VERSION_2_0 = "2.0";
	public static final String MYZOHO_VERSION_3_0 = "3.0";
	public static final String MYZOHO_VERSION_3_1 = "3.1";
	
	public static boolean deleteUserDevice(UserDevice deviceToken) throws IAMException {
		// The refresh token and key store entry are cleaned up only when the device record was
		// actually deleted, so a failed delete leaves all three intact and the method returns
		// false.
		boolean deleted = RestProtoUtil.DELETE(Accounts.getUserDeviceURI(deviceToken.getParent().getZaid(), deviceToken.getParent().getZuid(), deviceToken.getDeviceTokenApl()));
		if(deleted) {
			OAuth2Util.deleteRefreshToken(null, deviceToken.getRefreshToken(), true, OAuthTokenRevokeReason.user_revoked, false);
			UserDeviceUtil.deleteDeviceKey(deviceToken.getParent().getZaid(), deviceToken.getParent().getZuid(), deviceToken.getDeviceTokenApl());
		}
		return deleted;
	}

	public static boolean deleteDeviceKey(String zaid, String zuid, String devicetokenApl) throws IAMException {
		// A blank or invalid token never reaches the REST call and simply reports false.
		return IAMUtil.isValid(devicetokenApl) ? RestProtoUtil.DELETE(Accounts.getUserAppKeyStoreURI(zaid, zuid, devicetokenApl)) : false;
	}
	
	/**
	 * Returns a two-element array of {mode preference value, bio type value}. For example,
	 * ONEAUTH_TOTP yields {totp value, NoBIO value}, while any setup mode not listed in the switch
	 * falls back to push without biometrics.
	 */
	public static int[] getV2MFAPreference(int v1SetUpMode) {
		MFAPreference preference = MFAPreference.valueOfInt(v1SetUpMode);
		BioType bioType;
		DevicePrefOption modePref;
		
		switch (preference) {
		case ONEAUTH_FACE_ID:
			bioType = BioType.FaceID;
			modePref = DevicePrefOption.push;
			break;
		case ONEAUTH_TOUCH_ID:
			bioType = BioType.TouchID;
			modePref = DevicePrefOption.push;
			break;
		case ONEAUTH_TOTP:
			bioType = BioType.NoBIO;
			modePref = DevicePrefOption.totp;
			break;
		case ONEAUTH_SCAN_QR:
			bioType = BioType.NoBIO;
			modePref = DevicePrefOption.scanqr;
			break;
		default:
			bioType = BioType.NoBIO;
			modePref = DevicePrefOption.push;
			break;
		}
		return new int[] {modePref.getValue(), bioType.getIntValue()};
	}
	
	public static boolean isOneAuthV1(UserDevice device) {
		// A blank version and the exact string "1.0" both count as version 1; "1.0.1" does not,
		// because this is a plain string comparison.
		return !(IAMUtil.isValid(device.getAppVersion())) || device.getAppVersion().equals("1.0");
	}
	
	public static boolean isOneAuthAboveRequiredVersion(UserDevice device, String version) {
		// Equal versions pass: an app version of "3.0" against a required "3.0" gives true. A
		// device with no app version always fails.
		return IAMUtil.isValid(device.getAppVersion()) && Version.parse(device.getAppVersion()).compareTo(Version.parse(version)) >= 0;
	}
	
	public static boolean hasOneAuthV3(User user) throws IAMException {
		// Any non-null lookup result counts as having a version 3 device.
		return UserDeviceUtil.getAllV3UserDevice(user) != null;
	}
	
	/**
	 * Does nothing unless the device is version 1. The two writes are independent: the MFA
	 * preference is rewritten only when none exists or the current one uses the oadevice auth
	 * mode, and sign-in restriction is set only for a locked device.
	 */
	public static void updateUserPreference(UserDevice v1Primary, int bioType) throws IAMException {
		if(isOneAuthV1(v1Primary)) {
			PreferenceURI preferenceURI = Accounts.getPreferenceURI(v1Primary.getParent().getZaid(), v1Primary.getParent().getZuid());
			Preference userPreference = (Preference) RestProtoUtil.GET(preferenceURI);
			if(userPreference == null || MFAPreference.valueOfInt(userPreference.getTfaPrefOption()).getAuthMode() == AuthModes.oadevice) 
				RestProtoUtil.POSTonPUT(preferenceURI, Preference.newBuilder().setTfaPrefOption(WebClientUtil.getEquivalentPref(DeviceAuthMode.mfa.getIntValue(), bioType)).build());
			
			if(v1Primary.getIsLocked())
				RestProtoUtil.POSTonPUT(Accounts.getOneAuthPreferenceURI(v1Primary.getParent().getZaid(), v1Primary.getParent().getZuid()), OneAuthPreference.newBuilder().setRestrictSignin(true).build());
		}
	}
	
	public static UserDevice[] getAllV3UserDevice(User user) throws IAMException {
		// A prefix of "3." matches "3.0" and "3.1" but not "30.0".
		Criteria oneAuth = new Criteria(RESOURCE.USERDEVICE.APP_VERSION, Comparator.STARTS_WITH, "3.");
		return (UserDevice[]) RestProtoUtil.GETS(Accounts.getUserDeviceURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(oneAuth).build());
	}
	
	public static UserDevice[] getAllUserDevice(User user, Criteria criteria) throws IAMException {
		// Excludes the literal string "null" and "1.0", so version 1 devices are left out of every
		// lookup built on this method.
		Criteria oneAuthV2 = new Criteria(RESOURCE.USERDEVICE.APP_VERSION, Comparator.NOT_EQUALS, "null").and(new Criteria(RESOURCE.USERDEVICE.APP_VERSION, Comparator.NOT_EQUALS, "1.0"));
		if(criteria != null) {
			oneAuthV2.and(criteria);
		}
		return (UserDevice[]) RestProtoUtil.GETS(Accounts.getUserDeviceURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(oneAuthV2).build());
	}
	
	public static UserDevice[] getAllUserDevice(User user) throws IAMException {
		return getAllUserDevice(user, null);
	}
	
	public static UserDevice[] getMFAUserDevice(User user) throws IAMException {
		return getAllUserDevice(user, new Criteria(RESOURCE.USERDEVICE.MODE, DeviceAuthMode.mfa.getIntValue()));
	}
	
	public static UserDevice[] getAllOneAuthUserDevice(User user) throws IAMException {
		// Applies no criteria, so unlike the other lookups this one also returns version 1
		// devices.
		return (UserDevice[]) RestProtoUtil.GETS(Accounts.getUserDeviceURI(user.getZaid(), user.getZuid()));
	}
	
	public static UserDevice[] getAllUserRegisteredDevice(User user, Criteria criteria) throws IAMException {
		UserDevice[] userDevices = getAllUserDevice(user, criteria);
		if(userDevices != null) {
			List<UserDevice> registeredDevices =  new ArrayList<UserDevice>();
			for(UserDevice userDevice : userDevices) {
				if(!isSystemGeneratedDeviceToken(userDevice.getDeviceTokenApl())) {
					registeredDevices.add(userDevice);
				}
			}
			// Returns null instead of an empty array when every device was filtered out, matching
			// the null returned when the lookup itself gives null.
			return (registeredDevices == null || registeredDevices.size() == 0) ? null : (UserDevice [])registeredDevices.toArray(new UserDevice[registeredDevices.size()]);
		}
		return null;
	}
	
	public static boolean isSystemGeneratedDeviceToken(String deviceToken) {
		// A blank or invalid token is never treated as system-generated.
		return IAMUtil.isValid(deviceToken) && deviceToken.startsWith("system");
	}
}
