/*
 * Reads, filters and deletes a user's authenticator-app device records through REST resource
 * calls, and derives sign-in settings and version checks from them. An app version that is missing
 * or exactly "1.0" marks a first-generation device: isOneAuthV1 tests for it, getAllUserDevice
 * queries with criteria against those two values, and getOneAuthDevicesData selects only them. The
 * narrower lookups for mfa, registered and newer-version devices all go through getAllUserDevice.
 * Every method is static and keeps no state between calls, so each read goes to the resource
 * store.
 */
package com.zoho.accounts.internal.util;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.PreferenceURI;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.AuthModes;
import com.zoho.accounts.AccountsConstants.MFAPreference;
import com.zoho.accounts.AccountsProto.Account.User.OneAuthPreference;
import com.zoho.accounts.AccountsProto.Account.User.Preference;
import com.zoho.accounts.AccountsProto.Account.User.UserDevice;
import com.zoho.accounts.AccountsProto.Account.User.UserSecretKey;
import com.zoho.accounts.OAuthAgentConstants.MobileDevicesType;
import com.zoho.accounts.internal.Version;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst.BioType;
import com.zoho.accounts.internal.util.AccountsInternalConst.DeviceAuthMode;
import com.zoho.accounts.internal.util.AccountsInternalConst.DevicePrefOption;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthTokenRevokeReason;
import com.zoho.accounts.internal.util.AccountsInternalConst.TotpType;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.Criteria.Comparator;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class UserDeviceUtil
{

	public static final String MYZOHO_VERSION_2_0 = "2.0";

	public static final String MYZOHO_VERSION_3_0 = "3.0";

	public static final String MYZOHO_VERSION_3_1 = "3.1";

	/**
	 * Status codes are matched against a device's setup mode in isUserDeviceActive, not against a
	 * separate status field.
	 */
	public enum DeviceStatus
	{

		ACTIVE(0), INACTIVE(6);

		int statusCode;

		DeviceStatus( int statusCode )
		{
			this.statusCode = statusCode;
		}

		public int getDeviceStatusCode()
		{
			return this.statusCode;
		}

		/**
		 * Linear scan over the two constants; any other code, such as 3, yields null.
		 */
		public static DeviceStatus getDeviceStatus( int statusCode )
		{
			for( DeviceStatus deviceStatus : values() )
			{
				if( deviceStatus.getDeviceStatusCode() == statusCode )
				{
					return deviceStatus;
				}
			}
			return null;
		}
	}

	/**
	 * Deletes the device record by its token and revokes its refresh token only when the delete
	 * reports success, so a failed delete leaves the token usable.
	 */
	public static boolean deleteUserDevice( UserDevice deviceToken ) throws IAMException
	{
		boolean deleted = RestProtoUtil.DELETE( Accounts.getUserDeviceURI( deviceToken.getParent().getZaid(), deviceToken.getParent().getZuid(), deviceToken.getDeviceTokenApl() ) );
		if( deleted ) 
		{
			OAuth2Util.deleteRefreshToken( null, deviceToken.getRefreshToken(), true, OAuthTokenRevokeReason.user_revoked,false );
		}
		return deleted;
	}

	/**
	 * Returns a pair of {mode preference value, biometric type value}. For example, ONEAUTH_TOTP
	 * gives {totp, NoBIO}, and any mode other than the four listed falls back to push with no
	 * biometric.
	 */
	public static int[] getV2MFAPreference( int v1SetUpMode )
	{
		DevicePrefOption modePref = null;
		BioType bioType = null;
		MFAPreference preference = MFAPreference.valueOfInt( v1SetUpMode );
		switch( preference )
		{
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
		return new int[] { modePref.getValue(), bioType.getIntValue() };
	}
	
	/**
	 * Uses exact string equality, so only a missing or invalid version or the literal "1.0" counts
	 * as first generation.
	 */
	public static boolean isOneAuthV1(UserDevice device) {
		return !IAMUtil.isValid(device.getAppVersion()) || device.getAppVersion().equals("1.0");
	}

	/**
	 * A device without a version is never above. An equal version passes, so "3.1" against "3.1"
	 * is true, while "3.0" against "3.1" is false.
	 */
	public static boolean isOneAuthAboveRequiredVersion(UserDevice device, String version) {
		return IAMUtil.isValid(device.getAppVersion()) && Version.parse(device.getAppVersion()).compareTo(Version.parse(version)) >= 0;
	}
	
	/**
	 * Fails a call to the named resource from an app below the version that it needs there:
	 * "&lt;app&gt;.&lt;device type&gt;.&lt;resource&gt;.min.supported.ver" in the configuration (lowercase
	 * names). Where none is set, every version passes.
	 */
	public static void verifySupportedVersion(String resourceName, String appVersion, int deviceType, String appName) throws ICRESTException {
		MobileDevicesType type = MobileDevicesType.getDeviceType(deviceType);
		// With no resource name or an unknown device type there is no key to look up, so the call
		// is allowed.
		if (resourceName == null || type == null) {
			return;
		}
		String minVersion = AccountsConfiguration.getConfiguration(appName + "." + type.name().toLowerCase() + "." + resourceName.toLowerCase() + ".min.supported.ver", null); //No I18N
		// Once a minimum is set, a missing app version fails as well. For example, a minimum of
		// "3.0" rejects "2.9" and accepts "3.0".
		if (IAMUtil.isValid(minVersion) && (!IAMUtil.isValid(appVersion) || Version.parse(appVersion).compareTo(Version.parse(minVersion)) < 0)) {
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.UPDATE.APP.VERSION")); //No I18N
		}
	}

	/**
	 * Stops at the first matching device. Devices come from getAllUserDevice, so first-generation
	 * records are narrowed by its version criteria before the comparison.
	 */
	public static boolean isUserHavingOneAuthAboveRequiredVersion(User user, String version) throws IAMException {
		UserDevice[] userDeviceArr = getAllUserDevice(user);
		if (userDeviceArr != null && userDeviceArr.length > 0) {
			for(UserDevice device : userDeviceArr) {
				if(isOneAuthAboveRequiredVersion(device, version)) return true;
			}
		}
		return false;
	};

	/**
	 * Acts only for a first-generation primary device. The two-factor preference is written only
	 * when none exists or the stored one uses the oadevice auth mode, so another chosen mode is
	 * kept. It is converted to the equivalent value for mfa with the given biometric type.
	 */
	public static void updateUserPreference( UserDevice v1Primary, int bioType ) throws IAMException
	{
		if( UserDeviceUtil.isOneAuthV1( v1Primary ) )
		{
			PreferenceURI preferenceURI = Accounts.getPreferenceURI( v1Primary.getParent().getZaid(), v1Primary.getParent().getZuid() );
			Preference userPreference = (Preference) RestProtoUtil.GET( preferenceURI );
			if( userPreference == null || MFAPreference.valueOfInt( userPreference.getTfaPrefOption() ).getAuthMode() == AuthModes.oadevice )
			{
				RestProtoUtil.POSTonPUT( preferenceURI, Preference.newBuilder().setTfaPrefOption( WebClientUtil.getEquivalentPref( DeviceAuthMode.mfa.getIntValue(), bioType ) ).build() );
			}
			// A locked device additionally restricts sign-in through a separate OneAuth preference
			// write.
			if( v1Primary.getIsLocked() )
			{
				RestProtoUtil.POSTonPUT( Accounts.getOneAuthPreferenceURI( v1Primary.getParent().getZaid(), v1Primary.getParent().getZuid() ), OneAuthPreference.newBuilder().setRestrictSignin( true ).build() );
			}
		}
	}

	public static UserDevice[] getAllUserDevice( User user, Criteria criteria ) throws IAMException
	{
		// The base criteria compare the app version with the text "null" and with "1.0". Any
		// caller criteria are chained onto this base.
		Criteria oneAuthV2 = new Criteria( Accounts.RESOURCE.USERDEVICE.APP_VERSION, Criteria.Comparator.NOT_EQUALS, "null" ).and( new Criteria( Accounts.RESOURCE.USERDEVICE.APP_VERSION, Criteria.Comparator.NOT_EQUALS, "1.0" ) );
		if( criteria != null )
		{
			oneAuthV2.and( criteria );
		}
		return (UserDevice[]) RestProtoUtil.GETS( Accounts.getUserDeviceURI( user.getZaid(), user.getZuid() ).getQueryString().setCriteria( oneAuthV2 ).build() );
	}

	/**
	 * Device as the user's default sign-in preference makes a device verification a primary
	 * factor; any other preference, or none, makes it mfa.
	 */
	public static AccountsInternalConst.AuthType getAuthType( User user ) throws ResourceException
	{
		com.zoho.accounts.AccountsProto.Account.User.SigninPreference preference = Accounts.getSigninPreferenceURI( user.getZaid(), user.getZuid() ).GET();
		if( preference != null && preference.getDefaultPreference() == AccountsInternalConst.SigninPreference.device.getIntValue() )
		{
			return AccountsInternalConst.AuthType.primary;
		}
		return AccountsInternalConst.AuthType.mfa;
	}

	public static UserDevice[] getAllUserDevice( User user ) throws IAMException
	{
		return getAllUserDevice( user, null );
	}

	/**
	 * Fetches devices in either the mfa or the dcmigrated mode. Migrated devices are returned only
	 * when no mfa device exists.
	 */
	public static UserDevice[] getMFAUserDevice( User user ) throws IAMException
	{
		UserDevice[] userdevices = getAllUserDevice( user, new Criteria( Accounts.RESOURCE.USERDEVICE.MODE, Criteria.Comparator.IN, new Object[] { DeviceAuthMode.mfa.getIntValue(), DeviceAuthMode.dcmigrated.getIntValue() } ) );
		if( userdevices != null )
		{
			List<UserDevice> mfaDevice = new ArrayList<UserDevice>();
			List<UserDevice> migratedDevice = new ArrayList<UserDevice>();

			for( UserDevice userdevice : userdevices )
			{
				if( DeviceAuthMode.mfa.getIntValue() == userdevice.getMode() )
				{
					mfaDevice.add( userdevice );
				}
				else if( mfaDevice.isEmpty() )
				{
					migratedDevice.add( userdevice );
				}
			}
			if( !mfaDevice.isEmpty() )
			{
				return mfaDevice.toArray( new UserDevice[mfaDevice.size()] );
			}
			if( !migratedDevice.isEmpty() )
			{
				return migratedDevice.toArray( new UserDevice[migratedDevice.size()] );
			}
		}
		// Returns null rather than an empty array when neither list has entries.
		return null;
	}

	/**
	 * Keeps only devices whose token lacks the "system" prefix, and returns null instead of an
	 * empty array.
	 */
	public static UserDevice[] getAllUserRegisteredDevice( User user, Criteria criteria ) throws IAMException
	{
		UserDevice[] userDevices = getAllUserDevice( user, criteria );
		if( userDevices != null )
		{
			List<UserDevice> registeredDevices = new ArrayList<UserDevice>();
			for( UserDevice userDevice : userDevices )
			{
				if( !isSystemGeneratedDeviceToken( userDevice.getDeviceTokenApl() ) )
				{
					registeredDevices.add( userDevice );
				}
			}
			if( registeredDevices == null || registeredDevices.size() == 0 )
			{
				return null;
			}
			return registeredDevices.toArray( new UserDevice[registeredDevices.size()] );
		}
		return null;
	}

	public static UserDevice[] getOneAuthDevicesData( User user )
			throws ResourceException
	{
		UserDevice []oneAuthDevices;
		try
		{	
			List<String> appVersion = new ArrayList<String>();
			appVersion.add(null);
			appVersion.add("1.0");
			// Selects verified devices whose app version is null or "1.0", which is the first
			// generation, the reverse of getAllUserDevice.
			Criteria c = new Criteria(Accounts.RESOURCE.USERDEVICE.APP_VERSION, Comparator.IN, appVersion).and(Accounts.RESOURCE.USERDEVICE.IS_VERIFIED, true);
			oneAuthDevices = (UserDevice[]) Accounts.getUserDeviceURI(user.getZaid(), user.getZuid())
					.getQueryString().setCriteria(c).build().GETS();
			if(oneAuthDevices == null) {
				return null;
			}
			
			// Removals go to a separate linked copy while the loop walks the original array, so
			// the iteration is not disturbed.
			List<UserDevice> oaDevices =  new LinkedList<UserDevice>(Arrays.asList(oneAuthDevices));
			for(UserDevice device : oneAuthDevices) {
				// Non-app setup modes are dropped. A TOTP-mode device survives only if the user
				// has a verified secret key of the oneauth type, which is looked up again for each
				// such device.
				if(!MFAPreference.isOneAuthAppMode(device.getSetupMode())){
					oaDevices.remove(device);
				} else if (MFAPreference.ONEAUTH_TOTP.dbValue() == device.getSetupMode()) {
					UserSecretKey usk = (UserSecretKey) RestProtoUtil.GET(Accounts.getUserSecretKeyURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSECRETKEY.IS_VERIFIED, true).and(Accounts.RESOURCE.USERSECRETKEY.KEY_TYPE, TotpType.oneauth.getIntValue())).build());
					if(usk == null) {
						oaDevices.remove(device);
					}
				}
			}
			
			// Null, not an empty array, when every device was filtered out.
			return oaDevices.size()> 0 ? oaDevices.toArray(new UserDevice[oaDevices.size()]) : null;
		}
		catch (ResourceException e)
		{
			throw e;
		}

	}
	
	public static boolean isSystemGeneratedDeviceToken(String deviceToken) {
		// Case-sensitive prefix test; a null or invalid token is not system-generated.
		return IAMUtil.isValid(deviceToken) && deviceToken.startsWith("system");
	}

	/**
	 * A null device and any first-generation device count as active. Only a newer-version device
	 * whose setup mode equals the INACTIVE code counts as inactive.
	 */
	public static boolean isUserDeviceActive( UserDevice device )
	{
		boolean isActive = true;
		if( device != null && IAMUtil.isValid( device.getAppVersion() ) && !device.getAppVersion().equals( "1.0" ) && device.getSetupMode() == DeviceStatus.INACTIVE.getDeviceStatusCode() )
		{
			isActive = false;
		}
		return isActive;
	}
	
	public static boolean isReauthPushSupportedDevice( UserDevice userDevice )
	{
		if( userDevice != null )
		{
			// The key uses the device-type enum name unchanged, unlike verifySupportedVersion,
			// which lowercases it. It reads "<TYPE>.reauth.supported.version".
			String allowedVersion = (String) AccountsConfiguration.getConfigurationTyped( MobileDevicesType.getDeviceType( userDevice.getDeviceType() ).name() + ".reauth.supported.version", null );
			if( allowedVersion != null )
			{
				// The comparison is inclusive: a device at exactly the configured version supports
				// reauth push. A null device or an unset version returns false.
				return Version.parse( userDevice.getAppVersion() ).compareTo( Version.parse( allowedVersion ) ) >= 0;
			}
		}
		return false;
	}
}
