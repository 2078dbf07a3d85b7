/*
 * Keeps a per-user sign-in preference record up to date as the user's sign-in resources change.
 * The record holds three bitsets, configured primary, secondary (MFA) and extension modes, each
 * stored as a base64url string. Each public handler receives a HandlerInfo for a changed password,
 * email, mobile, key, OpenId, device, recovery-code or preference row. It resolves the account and
 * user ids, then either flips one bit through handleSigninPreference and getBitSetString, or
 * rebuilds all three bitsets from the user's stored resources through updateSignInPreferenceTable.
 * Most writes carry the skip_signin_pref_post_handler attribute, which
 * updatePrimaryOneAuthPreference checks so that these writes do not re-enter it.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.internal.Util.ExtensionModes;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.Accounts.UserMobileURI;
import com.zoho.accounts.Accounts.UserSecretKeyURI;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.IdentityProvider;
import com.zoho.accounts.AccountsConstants.MFAPreference;
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.User.MobileScreenName;
import com.zoho.accounts.AccountsProto.Account.User.OneAuthPreference;
import com.zoho.accounts.AccountsProto.Account.User.OpenId;
import com.zoho.accounts.AccountsProto.Account.User.RecoveryCode;
import com.zoho.accounts.AccountsProto.Account.User.SigninPreference;
import com.zoho.accounts.AccountsProto.Account.User.UserDevice;
import com.zoho.accounts.AccountsProto.Account.User.UserEmail;
import com.zoho.accounts.AccountsProto.Account.User.UserMobile;
import com.zoho.accounts.AccountsProto.Account.User.UserSecretKey;
import com.zoho.accounts.AccountsProto.Account.User.YubikeyRegistrationData;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthAgentConstants;
import com.zoho.accounts.internal.Version;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.AuthType;
import com.zoho.accounts.internal.util.AccountsInternalConst.DeviceAuthMode;
import com.zoho.accounts.internal.util.AccountsInternalConst.MFAPreferenceTables;
import com.zoho.accounts.internal.util.AccountsInternalConst.TotpType;
import com.zoho.accounts.internal.util.AccountsInternalConst.UserMobileMode;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.accounts.internal.webauthn.WebauthnConst.AuthenticatorKeyType;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.data.AccountsDataObject.IAMAccount;
import com.zoho.data.AccountsDataObject.IAMAccountAuthUserOpenID;
import com.zoho.data.AccountsDataObject.IAMUser;
import com.zoho.data.AccountsDataObject.IAMUserDevice;
import com.zoho.data.AccountsDataObject.IAMUserMobile;
import com.zoho.data.AccountsDataObject.IAMUserMobileScreenName;
import com.zoho.data.AccountsDataObject.IAMUserSecretKey;
import com.zoho.data.AccountsDataObject.IAMUserSigninPreference;
import com.zoho.data.AccountsDataObject.IAMYubikeyRegistrationData;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.Criteria.Comparator;
import com.zoho.resource.ResourceException;
import com.zoho.resource.Transferer.Method;
import com.zoho.resource.internal.HandlerInfo;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Every member is static and the only field is the logger, so each call reads the stored
 * SigninPreference again before deciding what to write.
 */
public class SigninPreferenceHandler
{	
	private static final Logger LOGGER = Logger.getLogger(SigninPreferenceHandler.class.getName());

	
	/**
	 * Changes and returns the handler's own row. For the three CONFIGURED_* columns, an empty
	 * string becomes null; null and non-empty values are left as they are, and the other
	 * SIGNINPREFERENCE columns are never touched.
	 */
	public static Row nullifyTheEmptyColumn(HandlerInfo handlerInfo) throws Exception 
	{
		Row signinPrefRow = handlerInfo.getRow();
		// During DC migration the row is returned unchanged, so empty strings from the source are
		// kept.
		if(HandlerUtil.isDCMigration(handlerInfo.getURI()))
		{
			return signinPrefRow;
		}
		for(Accounts.RESOURCE.SIGNINPREFERENCE pref : Accounts.RESOURCE.SIGNINPREFERENCE.values())
		{
			if(pref == Accounts.RESOURCE.SIGNINPREFERENCE.CONFIGURED_PRIMARY || pref == Accounts.RESOURCE.SIGNINPREFERENCE.CONFIGURED_SECONDARY || pref == Accounts.RESOURCE.SIGNINPREFERENCE.CONFIGURED_EXTENSION)
			{
				String columnValue = (String) signinPrefRow.getString(pref.column());
				if((columnValue!=null) && (columnValue.isEmpty()))
				{
					signinPrefRow.set(pref.column(), null);
				}
			}	
		}
		return signinPrefRow;
	}	
	
	
	/**
	 * Sets or clears the PASSWORD primary bit following the operation type: DELETE clears it and
	 * any other operation sets it (see getBitSetString).
	 */
	public static void updatePasswordPreference(HandlerInfo handlerInfo) throws Exception 
	{
		// When LOOKUP_POPULATE_TABLE is off, the public handlers return without touching the
		// preference record.
		if(AccountsConfiguration.LOOKUP_POPULATE_TABLE.toBooleanValue()) 
		{
			
			// Passing true also skips a POST made under a user or account resource, not only a
			// DELETE there (see isSigninPreferenceUpdateSkippable).
			if(isSigninPreferenceUpdateSkippable(handlerInfo, true))
			{
				return;
			}
			
			// The user row is found as the parent of the changed row in the same data object, and
			// the account row as the parent of the user row; zaid and zuid address the
			// SigninPreference resource.
			Row userRow = handlerInfo.getDataObject().getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
			String zuid = new IAMUser(userRow).getZuid();
			String zaid = new IAMAccount((Row) handlerInfo.getDataObject().getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), userRow)).getZaid();
			handleSigninPreference(zaid, zuid, handlerInfo.getOperationType(), AuthType.primary, SignInPrimaryModes.PASSWORD.getPrimaryMode());
		}
	}
	
	
	
	/**
	 * Keeps the UserThirdPartySecretKeys extension bit in step with the user's third-party secret
	 * keys.
	 */
	public static void updateThirdPartySecretKey(HandlerInfo handlerInfo) throws Exception
	{
		if(AccountsConfiguration.LOOKUP_POPULATE_TABLE.toBooleanValue()) 
		{
			
			if(isSigninPreferenceUpdateSkippable(handlerInfo, false))
			{
				return;
			}
			
			// Here the user row is taken from the data object by table name alone, not as the
			// parent of the changed row.
			Row userRow = handlerInfo.getDataObject().getRow(Accounts.RESOURCE.USER.sqlname());
			String zuid = new IAMUser(userRow).getZuid();
			String zaid = new IAMAccount((Row) handlerInfo.getDataObject().getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), userRow)).getZaid();
			
			if(handlerInfo.getOperationType() == Method.DELETE)
			{
				// On DELETE the extension bit is cleared only when no third-party key is left. For
				// example, with 2 keys still stored the method returns and the bit stays set.
				long totalThirdPartyKeys = Accounts.getUserThirdPartySecretKeysURI(zaid, zuid,"_@DOUBLE_SLASH@").COUNT();
				if(totalThirdPartyKeys != 0)
				{
					return;
				}
			}
			handleSigninPreference(zaid, zuid, handlerInfo.getOperationType(), AuthType.extension, ExtensionModes.UserThirdPartySecretKeys.getExtensionMode());
		}
	}
	
	
	
	/**
	 * Keeps the EMAIL_OTP primary bit in step with the user's verified email addresses.
	 */
	public static void updateEmailIdPreference(HandlerInfo handlerInfo) throws Exception 
	{
		if(AccountsConfiguration.LOOKUP_POPULATE_TABLE.toBooleanValue()) 
		{
			
			if(isSigninPreferenceUpdateSkippable(handlerInfo, true))
			{
				return;
			}
			
			Row userRow = handlerInfo.getDataObject().getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
			String zuid = new IAMUser(userRow).getZuid();
			String zaid = new IAMAccount((Row) handlerInfo.getDataObject().getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), userRow)).getZaid();
			SignInPrimaryModes mode = SignInPrimaryModes.EMAIL_OTP;
			boolean hasValidEmail = false;
			// Only verified addresses are fetched. The query also runs for DELETE, where it tells
			// whether any verified address remains.
			UserEmail[] emailIds = RestProtoUtil.GETS(Accounts.getUserEmailURI(zaid, zuid).getQueryString().setCriteria(new Criteria(RESOURCE.USEREMAIL.IS_VERIFIED, 1)).build());
			
			// For POST or PUT, hasValidEmail becomes true at the first verified address outside a
			// blocked domain. If every verified address is blocked, nothing is written.
			if(emailIds != null && emailIds.length > 0 && handlerInfo.getOperationType() != Method.DELETE)
			{
				for(UserEmail emailId : emailIds)
				{
					if(!IAMUtil.isEmailHavingBlockedEmailDomain(emailId.getEmailId()))
					{
						hasValidEmail = true;
						break;
					}
				}
			}
			// && binds tighter than ||. So DELETE clears the bit only when no verified address is
			// left, and other operations set it only when a usable one exists. For example,
			// deleting one of two verified addresses leaves one, so the bit is not changed.
			if((emailIds == null || emailIds.length == 0) && handlerInfo.getOperationType() == Method.DELETE || (hasValidEmail))
			{
				handleSigninPreference(zaid, zuid, handlerInfo.getOperationType(), AuthType.primary, mode.getPrimaryMode());
			}
		}
	}
	
	
	
	/**
	 * Keeps the MOBILE_OTP primary bit in step with a mobile screen name, counting only screen
	 * names whose status is 1.
	 */
	public static void updateMobilePreference(HandlerInfo handlerInfo) throws Exception 
	{
		if(AccountsConfiguration.LOOKUP_POPULATE_TABLE.toBooleanValue()) 
		{
			
			if(isSigninPreferenceUpdateSkippable(handlerInfo, true))
			{
				return;
			}
			
			Row userRow = handlerInfo.getDataObject().getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
			String zuid = new IAMUser(userRow).getZuid();
			String zaid = new IAMAccount((Row) handlerInfo.getDataObject().getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), userRow)).getZaid();
			String mobileScreenName = null;
			int mobileStatus = -1;
			// On create or update the values come from the handler's row. On DELETE the deleted
			// proto message supplies the screen name and status instead.
			if(handlerInfo.getOperationType() != Method.DELETE)
			{
				IAMUserMobileScreenName mob = new IAMUserMobileScreenName(handlerInfo.getRow());
				mobileScreenName = mob.getMobileScreenName();
				mobileStatus = mob.getUserMobileStatus();
			}
			else
			{
				MobileScreenName mob = (MobileScreenName)handlerInfo.getMessage();
				mobileScreenName = mob.getMobileScreenName();
				mobileStatus = mob.getUserMobileStatus();
			}
			
			if(handlerInfo.getOperationType() != Method.DELETE && mobileStatus == 1 ) 
			{
				// A status-1 screen name counts for MOBILE_OTP only if its phone number is also
				// stored as a recovery number. Otherwise the bit is cleared with a forced DELETE,
				// even though the operation is POST or PUT, and the method stops.
				UserMobile userMobile = RestProtoUtil.GET(Accounts.getUserMobileURI(zaid, zuid, new UserPhone(mobileScreenName).getPhoneNumber()).getQueryString().setCriteria(new Criteria(RESOURCE.USERMOBILE.MODE, Comparator.EQUALS, UserMobileMode.RECOVERY_NUMBER.getValue())).build());  
				if(userMobile == null) 
				{
					handleSigninPreference(zaid, zuid, Method.DELETE, AuthType.primary, SignInPrimaryModes.MOBILE_OTP.getPrimaryMode());
					return;
				}
			}
			// Any status other than 1 leaves the preference untouched for every operation,
			// including DELETE.
			if(mobileStatus == 1) 
			{
				handleSigninPreference(zaid, zuid, handlerInfo.getOperationType(), AuthType.primary, SignInPrimaryModes.MOBILE_OTP.getPrimaryMode());
			}
		}
	}
	
	
	
	/**
	 * Maps a key registration either to the PASSKEY primary mode or to the HARDWARE_KEY MFA mode,
	 * depending on its key type.
	 */
	public static void updateYubiKeyPreference(HandlerInfo handlerInfo) throws Exception 
	{
		if(AccountsConfiguration.LOOKUP_POPULATE_TABLE.toBooleanValue()) 
		{
			
			if(isSigninPreferenceUpdateSkippable(handlerInfo, false))
			{
				return;
			}
			
			Row userRow = handlerInfo.getDataObject().getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
			String zuid = new IAMUser(userRow).getZuid();
			String zaid = new IAMAccount((Row) handlerInfo.getDataObject().getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), userRow)).getZaid();
			int keyType = -1;
			// On DELETE the key type comes from the removed message. The bit is kept while another
			// registration of the same key type still exists, that is, while the count is
			// non-zero.
			if(handlerInfo.getOperationType() == Method.DELETE)
			{
				
				keyType = ((YubikeyRegistrationData)handlerInfo.getMessage()).getKeyType();
				if(Accounts.getYubikeyRegistrationDataURI(zaid, zuid).getQueryString().setCriteria(new Criteria(RESOURCE.YUBIKEYREGISTRATIONDATA.KEY_TYPE, keyType)).build().COUNT() != 0)
					return;
			}		
			else
			{
				keyType = new IAMYubikeyRegistrationData(handlerInfo.getRow()).getKeyType();
			}
			
			// Only the passkey type is a primary mode; every other key type is recorded as
			// HARDWARE_KEY in the secondary bitset.
			if(keyType == AuthenticatorKeyType.passkey.getIntValue())
			{
				handleSigninPreference(zaid, zuid, handlerInfo.getOperationType(), AuthType.primary, SignInPrimaryModes.PASSKEY.getPrimaryMode());	
			}
			else
			{
				handleSigninPreference(zaid, zuid, handlerInfo.getOperationType(), AuthType.mfa, MFAPreference.HARDWARE_KEY.dbValue());
			}
		}
	}
	
	
	
	/**
	 * Maps a secret key either to the TOTP primary mode or to the TOTP MFA mode, depending on its
	 * key type.
	 */
	public static void updateTotpPreference(HandlerInfo handlerInfo) throws Exception 
	{
		if(AccountsConfiguration.LOOKUP_POPULATE_TABLE.toBooleanValue()) 
		{
			
			if(isSigninPreferenceUpdateSkippable(handlerInfo, false))
			{
				return;
			}
			
			Row userRow = handlerInfo.getDataObject().getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
			String zuid = new IAMUser(userRow).getZuid();
			String zaid = new IAMAccount((Row) handlerInfo.getDataObject().getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), userRow)).getZaid();
			
			int keyType = -1;
			// As with key registrations, a DELETE changes nothing while another secret key of the
			// same type remains.
			if(handlerInfo.getOperationType() == Method.DELETE) 
			{
				keyType = ((UserSecretKey)handlerInfo.getMessage()).getKeyType();
				if(Accounts.getUserSecretKeyURI(zaid, zuid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSECRETKEY.KEY_TYPE, keyType)).build().COUNT() != 0)
					return;
			}	
			else
			{
				keyType = new IAMUserSecretKey(handlerInfo.getRow()).getKeyType();
			}
			
			// Only the pfa key type sets the primary TOTP bit. Any other type, for example
			// oneauth, goes to the TOTP MFA bit.
			if(keyType == TotpType.pfa.getIntValue()) 
			{
				handleSigninPreference(zaid, zuid, handlerInfo.getOperationType(), AuthType.primary, SignInPrimaryModes.TOTP.getPrimaryMode());
			}
			else 
			{
				handleSigninPreference(zaid, zuid, handlerInfo.getOperationType(), AuthType.mfa, MFAPreference.TOTP.dbValue());
			}
		}
	}
	
	
	
	/**
	 * Keeps the primary bit for each OpenId identity provider in step with the user's OpenId rows.
	 */
	public static void updateOpenIdPreference(HandlerInfo handlerInfo) throws Exception 
	{
		if(AccountsConfiguration.LOOKUP_POPULATE_TABLE.toBooleanValue()) 
		{
			
			if(isSigninPreferenceUpdateSkippable(handlerInfo, true))
			{
				return;
			}
			
			Row userRow = handlerInfo.getDataObject().getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
			String zuid = new IAMUser(userRow).getZuid();
			String zaid = new IAMAccount((Row) handlerInfo.getDataObject().getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), userRow)).getZaid();
			IdentityProvider idp = null;
			// On DELETE the provider's bit is kept while another OpenId with the same idp remains.
			if(handlerInfo.getOperationType() == Method.DELETE)
			{
				OpenId openId = (OpenId) handlerInfo.getMessage();
				idp = IdentityProvider.valueOfInt(openId.getIdp());
				if(Accounts.getOpenIdURI(zaid, zuid).getQueryString().setCriteria(new Criteria(RESOURCE.OPENID.IDP, Criteria.Comparator.EQUALS, openId.getIdp())).build().COUNT() != 0)
				{
					return;
				}
			}
			else
			{
				IAMAccountAuthUserOpenID openId = new IAMAccountAuthUserOpenID(handlerInfo.getRow());
				idp = IdentityProvider.valueOfInt(IAMUtil.getInt(openId.getIdp()));
			}
			// The bit number is the primary mode that SignInPrimaryModes.getSignInPrimaryModes
			// derives from the identity provider.
			handleSigninPreference(zaid, zuid, handlerInfo.getOperationType(), AuthType.primary, SignInPrimaryModes.getSignInPrimaryModes(idp).getPrimaryMode());
		}
	}
	
	
	
	/**
	 * Reacts to OneAuth device changes. Devices with no app version or version 1.0 use the
	 * ONEAUTH_* MFA modes. Newer app versions use the MYZOHO_* MFA modes, the DEVICE primary mode
	 * or the OneAuthDevice extension mode.
	 */
	public static void updateOneAuthPreference(HandlerInfo handlerInfo) throws Exception
	{
		String zaid = null;
		String zuid = null;

		// Every failure, including those of the called helpers, is caught and logged below, so the
		// caller never gets an exception despite the throws clause.
		try 
		{
			if(!AccountsConfiguration.LOOKUP_POPULATE_TABLE.toBooleanValue())
			{
				return;
			}
			
			
			if(isSigninPreferenceUpdateSkippable(handlerInfo, false))
			{
				return;
			}
			
			Row userRow = handlerInfo.getDataObject().getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
			zuid = new IAMUser(userRow).getZuid();
			zaid = new IAMAccount((Row) handlerInfo.getDataObject().getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), userRow)).getZaid();
			int mode = -1;
			// On DELETE the remaining devices decide which OneAuth bits go. The method always
			// returns inside this branch.
			if(handlerInfo.getOperationType() == Method.DELETE)
			{
				UserDevice device = (UserDevice)handlerInfo.getMessage();
				mode = device.getMode();
				UserDevice[] userDevices = RestProtoUtil.GETS(Accounts.getUserDeviceURI(zaid, zuid));
				boolean isMfaDeviceExists = false;
				boolean isOneAuthDeviceExists = false;
				if(userDevices != null) 
				{
					for(UserDevice devices : userDevices) 
					{
						// A device with a valid app version other than 1.0 counts only if it is in
						// mfa mode. A device with no version or version 1.0 counts only if it is
						// verified.
						if(IAMUtil.isValid(devices.getAppVersion()) && !"1.0".equals(devices.getAppVersion())) 
						{
							if(devices.getMode() == AccountsInternalConst.DeviceAuthMode.mfa.getIntValue()) 
							{
								isMfaDeviceExists = true;
							} 
						}
						else 
						{
							if(devices.getIsVerified()) 
							{
								isOneAuthDeviceExists = true;
							}
							
						}
					}
					// When both kinds still exist there is nothing to remove.
					if(isOneAuthDeviceExists && isMfaDeviceExists) 
					{
						return;
					}
					// For example, if only a verified legacy device remains, the call is
					// deleteOneAuthModes(false, false, false): DEVICE and the MYZOHO bits are
					// cleared, while the ONEAUTH_* bits and the extension are kept.
					deleteOneAuthModes(zaid, zuid, false, !isOneAuthDeviceExists, isMfaDeviceExists);
				}	
				else 
				{
					// With no devices left at all, the extension bit, the ONEAUTH_* bits, DEVICE
					// and the MYZOHO bits are all cleared.
					deleteOneAuthModes(zaid, zuid, true, true, false);
				}
						
				return;
			}
			IAMUserDevice device = new IAMUserDevice(handlerInfo.getRow());
			// A null mode column keeps the initial -1.
			mode = device.getMode() != null ? device.getMode() : mode;
			SigninPreference signinPref = Accounts.getSigninPreferenceURI(zaid, zuid).GET();
			// When the stored record has neither a primary nor a secondary bitset and full rebuild
			// is enabled, all bitsets are recomputed from stored resources instead. The default
			// preference is -1 when no record exists.
			if(((signinPref == null) || (!signinPref.hasConfiguredPrimary() && !signinPref.hasConfiguredSecondary())) && (AccountsConfiguration.LOOKUP_UPDATE_ALL_TABLE.toBooleanValue()))
			{
				updateSignInPreferenceTable(zaid, zuid, signinPref == null ? -1 : signinPref.getDefaultPreference());
				return;
			}
			
			// Devices without an app version or on version 1.0 use the older OneAuth modes
			if (!IAMUtil.isValid(device.getAppVersion()) || "1.0".equals(device.getAppVersion()))
			{
				// For a legacy mfa device, the MFA bit number is the device's own setup mode.
				// ONEAUTH_TOTP is recorded only once a verified oneauth-type secret key exists.
				if (mode == DeviceAuthMode.mfa.getIntValue())
				{
					if (device.getSetupMode() == MFAPreference.ONEAUTH_TOTP.dbValue())
					{
						UserSecretKey usk = RestProtoUtil.GET(Accounts.getUserSecretKeyURI(zaid, zuid).getQueryString().setCriteria(new Criteria(RESOURCE.USERSECRETKEY.IS_VERIFIED, true).and(RESOURCE.USERSECRETKEY.KEY_TYPE, TotpType.oneauth.getIntValue())).build());
						if (usk != null)
						{
							handleSigninPreference(zaid, zuid, handlerInfo.getOperationType(), AuthType.mfa, MFAPreference.ONEAUTH_TOTP.dbValue());
						}
						
					} else
					{
						handleSigninPreference(zaid, zuid, handlerInfo.getOperationType(), AuthType.mfa, device.getSetupMode());
					}
					return;
				}

				// The IN list holds null and "1.0", matching only legacy devices; the criteria
				// also require a verified device in mfa mode.
				List<String> appVersion = new ArrayList<>();
				appVersion.add(null);
				appVersion.add("1.0");
				Criteria c = new Criteria(RESOURCE.USERDEVICE.APP_VERSION, Comparator.IN, appVersion).and(RESOURCE.USERDEVICE.IS_VERIFIED, true).and(RESOURCE.USERDEVICE.MODE, Comparator.EQUALS, DeviceAuthMode.mfa.getIntValue());
				UserDevice[] oneAuthDevices = Accounts.getUserDeviceURI(zaid, zuid).getQueryString()
						.setCriteria(c).build().GETS();
				// When no such legacy device is left, the six ONEAUTH_* bits are cleared, starting
				// from an empty bitset if no secondary is stored, and only the secondary string is
				// written.
				if(oneAuthDevices == null) 
				{
					boolean isNewBitSet = (signinPref == null || !signinPref.hasConfiguredSecondary());
					BitSet secondaryBitset = isNewBitSet ? new java.util.BitSet() : AccountsUtil.toBitSet(signinPref.getConfiguredSecondary());
					secondaryBitset.clear(MFAPreference.ONEAUTH_FACE_ID.dbValue());
					secondaryBitset.clear(MFAPreference.ONEAUTH_OFFLINE_CODE.dbValue());
					secondaryBitset.clear(MFAPreference.ONEAUTH_PUSH_NOTIF.dbValue());
					secondaryBitset.clear(MFAPreference.ONEAUTH_SCAN_QR.dbValue());
					secondaryBitset.clear(MFAPreference.ONEAUTH_TOTP.dbValue());
					secondaryBitset.clear(MFAPreference.ONEAUTH_TOUCH_ID.dbValue());
					String secondary = AccountsUtil.toBase64URLEncodedString(secondaryBitset);
					RestProtoUtil.POSTonPUT(Accounts.getSigninPreferenceURI(zaid, zuid).addAttribute("skip_signin_pref_post_handler",true),AccountsProto.Account.User.SigninPreference.newBuilder().setConfiguredSecondary(secondary).build());
				}
				return; 
			}
			// A newer-app mfa device whose user's default preference is not device sets MYZOHO_APP
			// and MYZOHO_BIOMETRIC in the secondary bitset and OneAuthDevice in the extension
			// bitset, in one write. When the default is device, updatePrimaryOneAuthPreference
			// records DEVICE as a primary mode instead.
			if (signinPref.getDefaultPreference() != AccountsInternalConst.SigninPreference.device.getIntValue() && (mode == DeviceAuthMode.mfa.getIntValue()))
			{
				BitSet extensionBitset = signinPref != null && signinPref.hasConfiguredExtension() ? AccountsUtil.toBitSet(signinPref.getConfiguredExtension())
						: new BitSet();
				BitSet secondaryBitset = signinPref != null && signinPref.hasConfiguredSecondary() ? AccountsUtil.toBitSet(signinPref.getConfiguredSecondary())
						: new BitSet();
				secondaryBitset.set(MFAPreference.MYZOHO_BIOMETRIC.dbValue());
				secondaryBitset.set(MFAPreference.MYZOHO_APP.dbValue());
				extensionBitset.set(ExtensionModes.OneAuthDevice.getExtensionMode());
				String secondary = AccountsUtil.toBase64URLEncodedString(secondaryBitset);
				String extension = AccountsUtil.toBase64URLEncodedString(extensionBitset);
				RestProtoUtil.POSTonPUT(Accounts.getSigninPreferenceURI(zaid, zuid).addAttribute("skip_signin_pref_post_handler", true),SigninPreference.newBuilder().setConfiguredSecondary(secondary).setConfiguredExtension(extension).build());
				return;
			}
			
			// A newer-app mfa device under a device default preference causes no change here.
			if(mode == DeviceAuthMode.mfa.getIntValue())
			{
				return;
			}
			
			// A newly added newer-app device outside mfa mode only sets the OneAuthDevice
			// extension bit.
			if (handlerInfo.getOperationType() == Method.POST)
			{
				handleSigninPreference(zaid, zuid, handlerInfo.getOperationType(), AuthType.extension, ExtensionModes.OneAuthDevice.getExtensionMode());
				return;
			}
			BitSet secondaryBitset = signinPref != null && signinPref.hasConfiguredSecondary() ? AccountsUtil.toBitSet(signinPref.getConfiguredSecondary())
					: new BitSet();
			// The criteria compare APP_VERSION against the text "null" and "1.0", and keep only
			// mfa-mode devices.
			Criteria oneAuthV2 = new Criteria(RESOURCE.USERDEVICE.APP_VERSION, Comparator.NOT_EQUALS, "null").and(new Criteria(RESOURCE.USERDEVICE.APP_VERSION, Comparator.NOT_EQUALS, "1.0")).and(RESOURCE.USERDEVICE.MODE, Comparator.EQUALS, DeviceAuthMode.mfa.getIntValue());
			// On PUT, when no newer-app mfa device is left, only the MYZOHO bits are cleared.
			// Primary and extension are not written, and other methods end here without a change.
			if(handlerInfo.getOperationType() == Method.PUT && (RestProtoUtil.GETS(Accounts.getUserDeviceURI(zaid, zuid).getQueryString().setCriteria(oneAuthV2).build()) == null)) 
			{
				secondaryBitset.clear(MFAPreference.MYZOHO_BIOMETRIC.dbValue());
				secondaryBitset.clear(MFAPreference.MYZOHO_APP.dbValue());
				String secondary = AccountsUtil.toBase64URLEncodedString(secondaryBitset);
				RestProtoUtil.POSTonPUT(Accounts.getSigninPreferenceURI(zaid, zuid).addAttribute("skip_signin_pref_post_handler", true),SigninPreference.newBuilder().setConfiguredSecondary(secondary).build());
			}
		   				
		}catch(Exception e) {
			LOGGER.log(Level.WARNING, "Something went wrong while updating the sign in preference for zaid ::{0} zuid::{1}", new Object[] { zaid, zuid });
			LOGGER.log(Level.WARNING, "Something went wrong while updating the sign in preference", e);
		}
	}
	
	
	
	/**
	 * Runs when the SigninPreference row itself changes. It keeps the DEVICE primary bit and the
	 * MYZOHO MFA bits consistent with the row's default preference.
	 */
	public static void updatePrimaryOneAuthPreference(HandlerInfo handlerInfo) throws Exception
	{
		String zaid=null;
		String zuid =null;
		try {
			if(!AccountsConfiguration.LOOKUP_POPULATE_TABLE.toBooleanValue())
			{
				return;
			}
			
		
			if(isSigninPreferenceUpdateSkippable(handlerInfo, false))
			{
				return;
			}
			
			Row userRow = handlerInfo.getDataObject().getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
			zuid = new IAMUser(userRow).getZuid(); 
			zaid = new IAMAccount((Row) handlerInfo.getDataObject().getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), userRow)).getZaid();
			
			String primary = null;
			String secondary = null;
			IAMUserSigninPreference pref = new IAMUserSigninPreference(handlerInfo.getRow());

			// Writes made elsewhere in this class carry this attribute, and returning here stops
			// them from re-entering this handler. The check comes after the row has been read.
			if (handlerInfo.getURI().getAttribute("skip_signin_pref_post_handler") != null)
			{
				return;
			}
			
			// With a valid configured primary, only the device-related bits are adjusted. Without
			// one, the record is rebuilt at the end.
			if(IAMUtil.isValid(pref.getConfiguredPrimary())) 
			{
				BitSet primaryBitset = !IAMUtil.isValid(pref.getConfiguredPrimary())? new BitSet() : AccountsUtil.toBitSet(pref.getConfiguredPrimary());
				BitSet secondaryBitset = !IAMUtil.isValid(pref.getConfiguredSecondary())? new BitSet() : AccountsUtil.toBitSet(pref.getConfiguredSecondary());
				// With a device default preference, DEVICE is set and both MYZOHO bits are
				// cleared. For example, a secondary with MYZOHO_APP set loses that bit, and the
				// same user gains DEVICE in the primary bitset.
				if(pref.getDefaultPreference() == AccountsInternalConst.SigninPreference.device.getIntValue())
				{
                    primaryBitset.set(SignInPrimaryModes.DEVICE.getPrimaryMode());
                    secondaryBitset.clear(MFAPreference.MYZOHO_APP.dbValue());
                    secondaryBitset.clear(MFAPreference.MYZOHO_BIOMETRIC.dbValue());
					primary = AccountsUtil.toBase64URLEncodedString(primaryBitset);
					secondary = AccountsUtil.toBase64URLEncodedString(secondaryBitset);
				}
				else
				{	
					// Otherwise DEVICE is cleared. The MYZOHO bits are set only if a newer-app mfa
					// device exists; if none exists, whatever bits are stored are left as they
					// are.
					primaryBitset.clear(SignInPrimaryModes.DEVICE.getPrimaryMode());
					Criteria deviceCriteria = new Criteria(RESOURCE.USERDEVICE.APP_VERSION, Comparator.NOT_EQUALS, "null").and(new Criteria(RESOURCE.USERDEVICE.MODE, AccountsInternalConst.DeviceAuthMode.mfa.getIntValue()).and(new Criteria(RESOURCE.USERDEVICE.APP_VERSION, Comparator.NOT_EQUALS, "1.0")));
					UserDevice userd = RestProtoUtil.GET(Accounts.getUserDeviceURI(zaid, zuid).getQueryString().setCriteria(deviceCriteria).build());
					if (userd != null)
					{
						secondaryBitset.set(MFAPreference.MYZOHO_APP.dbValue());
						secondaryBitset.set(MFAPreference.MYZOHO_BIOMETRIC.dbValue());
					}
					primary = AccountsUtil.toBase64URLEncodedString(primaryBitset);
					secondary = AccountsUtil.toBase64URLEncodedString(secondaryBitset);
				}
				if(primary != null) 
				{
					// Both strings are written with a plain PUT, without the skip attribute.
					RestProtoUtil.PUT(Accounts.getSigninPreferenceURI(zaid, zuid), AccountsProto.Account.User.SigninPreference.newBuilder().setConfiguredPrimary(primary).setConfiguredSecondary(secondary).build());		
				}
				return;
			}
			
			// When the row has no valid primary, every bitset is recomputed using the row's
			// default preference.
			updateSignInPreferenceTable(zaid, zuid, pref.getDefaultPreference());
			
			
		}catch(Exception e) {
			LOGGER.log(Level.WARNING, "Something went wrong while updating the sign in preference for zaid ::{0} zuid::{1}", new Object[] { zaid, zuid });
			LOGGER.log(Level.WARNING, "Something went wrong while updating the sign in preference", e);
		}
	}
	
	
	
	/**
	 * Builds an initial primary bitset from the tables carried in the handler's own data object,
	 * not from stored resources. It writes that bitset together with fixed secondary and extension
	 * values.
	 */
	public static void updateUserSigninPreferenceModes(HandlerInfo handlerInfo) throws Exception
	{
        try{
        	if(!AccountsConfiguration.LOOKUP_POPULATE_TABLE.toBooleanValue())
			{
				return;
			}
			
			
			// Both DC migration and user migration skip this step.
			if(!isMigrationMode(handlerInfo))
			{
				AccountsProto.Account.User.SigninPreference.Builder signinPref = AccountsProto.Account.User.SigninPreference.newBuilder();
				Row userRow = handlerInfo.getDataObject().getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
				String zuid = new IAMUser(userRow).getZuid();
				String zaid = new IAMAccount((Row) handlerInfo.getDataObject().getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), userRow)).getZaid();
				BitSet bs = new BitSet();
				
				List<String> tableNames = handlerInfo.getDataObject().getTableNames();
				if(tableNames!=null)
				{
					for(String tableName : tableNames)
					{
						// The EMAIL_OTP bit needs at least one verified email row; the loop stops
						// at the first one.
						if(tableName.equals(Accounts.RESOURCE.USEREMAIL.sqlname()))
						{
							Iterator<Row> ue = handlerInfo.getDataObject().getRows(Accounts.RESOURCE.USEREMAIL.sqlname());
							if(ue != null)
							{
								while(ue.hasNext())
								{
									Row userEmail = ue.next();
									if(userEmail.getBoolean(Accounts.RESOURCE.USEREMAIL.IS_VERIFIED.column()))
									{
										bs.set(SignInPrimaryModes.EMAIL_OTP.getPrimaryMode());
										break;
									}
								}
							}
						}
						else if(tableName.equals(Accounts.RESOURCE.PASSWORD.sqlname()))
						{
							// For PASSWORD, and for MOBILE_OTP below, the presence of the table
							// alone sets the bit, with no check on the row contents.
							bs.set(SignInPrimaryModes.PASSWORD.getPrimaryMode());
						}
						else if(tableName.equals(Accounts.RESOURCE.MOBILESCREENNAME.sqlname()))
						{
							bs.set(SignInPrimaryModes.MOBILE_OTP.getPrimaryMode());
						}
						
						else if(tableName.equals(Accounts.RESOURCE.OPENID.sqlname()))
						{
							Iterator<Row> openIds = handlerInfo.getDataObject().getRows(Accounts.RESOURCE.OPENID.sqlname());
							if(openIds != null)
							{
								while(openIds.hasNext())
								{
									Row openId = openIds.next();
									int idp = openId.getInt(Accounts.RESOURCE.OPENID.IDP.column());
									// Rows with idp -1, or with an idp that has no
									// IdentityProvider constant, add nothing.
									if(idp != -1)
									{
										IdentityProvider provider = IdentityProvider.valueOfInt(idp);
										if(provider != null)
										{
											bs.set(SignInPrimaryModes.getSignInPrimaryModes(provider).getPrimaryMode());
										}
									}
								}
							}
						}
						
					}
					String primary = AccountsUtil.toBase64URLEncodedString(bs);
				
					// The write happens only when the encoded primary differs from the fixed
					// constant AACC. Secondary and extension are both set to the fixed value AA==
					// in the same write.
					if(primary != null && !primary.equals("AACC"))
					{
						signinPref.setConfiguredPrimary(primary);
						signinPref.setConfiguredSecondary("AA==");
						signinPref.setConfiguredExtension("AA==");
						RestProtoUtil.POSTonPUT(Accounts.getSigninPreferenceURI(zaid, zuid).addAttribute("skip_signin_pref_post_handler", true), signinPref.build());		
					}
				}
			}
        }catch (Exception e) {
        	LOGGER.log(Level.WARNING, "Exception occurred while updating the signin preference during sign up ",e);
        }
		
	}
	
    
    
	/**
	 * Maps the changed resource to an MFA mode through MFAPreferenceTables and sets or clears that
	 * secondary bit.
	 */
	public static void handleSecondarySigninPreference(HandlerInfo handlerInfo) throws Exception 
	{
		if(AccountsConfiguration.LOOKUP_POPULATE_TABLE.toBooleanValue()) 
		{
			
			if(isSigninPreferenceUpdateSkippable(handlerInfo, false))
			{
				return;
			}
			
			String zaid = null;
			String zuid = null;
			// On DELETE, the ids come from the deleted proto's parent, but only for recovery-code
			// and OneAuth-preference resources. For other resource types both ids stay null.
			if(handlerInfo.getOperationType() == Method.DELETE) {
				if( RESOURCE.RECOVERYCODE.table().equalsIgnoreCase(handlerInfo.getURI().getResourceType())) {
					RecoveryCode recoveryCodeProto = (RecoveryCode) (Object) handlerInfo.getMessage();
					zaid = recoveryCodeProto.getParent().getZaid();
					zuid = recoveryCodeProto.getParent().getZuid();
				}
				else if( RESOURCE.ONEAUTHPREFERENCE.table().equalsIgnoreCase(handlerInfo.getURI().getResourceType()) ) {
					OneAuthPreference oneAuthPrefProto = (OneAuthPreference)handlerInfo.getMessage();
					zaid = oneAuthPrefProto.getParent().getZaid();
					zuid = oneAuthPrefProto.getParent().getZuid();
				}
			}
			else {
				Row userRow = handlerInfo.getDataObject().getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
				zuid = new IAMUser(userRow).getZuid();
				zaid = new IAMAccount((Row) handlerInfo.getDataObject().getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), userRow)).getZaid();
			}
			
			// The MFA mode is looked up by getPbr()'s resource type; a type with no mapping leaves
			// the preference untouched.
			MFAPreferenceTables tableName = MFAPreferenceTables.valueOfTableName(handlerInfo.getPbr().getResourceType());
			if(tableName != null) 
			{
				MFAPreference mfa = tableName.getMFAPreference();
				handleSigninPreference(zaid, zuid, handlerInfo.getOperationType(), AccountsInternalConst.AuthType.mfa, mfa.dbValue());
			}
		}
	}
	
	
	
	/**
	 * Keeps the RECOVERY_CODE MFA bit in step with the user's recovery codes. Failures are logged,
	 * not rethrown.
	 */
	public static void handleRecoveryCodes(HandlerInfo handlerInfo) throws Exception {
		try 
		{
			if(!AccountsConfiguration.LOOKUP_POPULATE_TABLE.toBooleanValue())
			{
				return;
			}
			
			if(!isSigninPreferenceUpdateSkippable(handlerInfo, false))
			{
				Row userRow = handlerInfo.getDataObject().getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
				String zuid = new IAMUser(userRow).getZuid();
				String zaid = new IAMAccount((Row) handlerInfo.getDataObject().getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), userRow)).getZaid();
				// On DELETE the bit is cleared only when GETS returns null for the user's recovery
				// codes; any remaining code keeps it set.
				if(handlerInfo.getOperationType() == Method.DELETE)
				{
					RecoveryCode[] recoveryCode = Accounts.getRecoveryCodeURI(zaid, zuid).GETS();
					if(recoveryCode!=null) 
					{
						return;
					}
				}
				handleSigninPreference(zaid, zuid, handlerInfo.getOperationType(), AccountsInternalConst.AuthType.mfa, AccountsConstants.MFAPreference.RECOVERY_CODE.dbValue());
			}
					
		}
		catch(Exception e) 
		{
			LOGGER.log(Level.WARNING, "Something went wrong while updating the sign in preference", e);
		}
	}
	
    
    
    /**
     * Keeps the SMS MFA bit and the MOBILE_OTP primary bit in step with a user mobile. The choice
     * depends on the mobile's mode (TFA or recovery number) and on whether the number is also the
     * user's mobile screen name.
     */
    public static void handleUserMobile(HandlerInfo handlerInfo) throws Exception {
        String zuid = null;
		String zaid = null;
		try {
			if(!AccountsConfiguration.LOOKUP_POPULATE_TABLE.toBooleanValue())
			{
				return;
			}
			
			
			if(isSigninPreferenceUpdateSkippable(handlerInfo, false))
			{
				return;
			}
			
			Row userRow = handlerInfo.getDataObject().getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
			zuid = new IAMUser(userRow).getZuid(); 
			zaid = new IAMAccount((Row) handlerInfo.getDataObject().getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), userRow)).getZaid();
			int  mobileMode = -1;
			String diallingCode = null;
			String mobile = null;
			if(handlerInfo.getOperationType() != Method.DELETE)
			{	
				IAMUserMobile userMobile = new IAMUserMobile(handlerInfo.getRow());
				mobileMode = userMobile.getMode();
                // The ISD code, derived from the country code, is joined into a string. It is
                // combined with the number below to look up the mobile screen name.
                diallingCode =""+SMSUtil.getISDCode(userMobile.getCountryCode());
	            mobile = userMobile.getMobile();
			}
			else
			{
				UserMobile userMobile = (UserMobile)handlerInfo.getMessage();
				mobileMode = userMobile.getMode();
                diallingCode =""+SMSUtil.getISDCode(userMobile.getCountryCode());
	            mobile = userMobile.getMobile();
			}
			
        	// DELETE clears SMS only when no TFA number remains, and never changes the primary
        	// bitset.
        	if(handlerInfo.getOperationType() == Method.DELETE) {
        		UserMobile umobile = RestProtoUtil.GET(Accounts.getUserMobileURI(zaid, zuid).getQueryString().setCriteria(new Criteria(RESOURCE.USERMOBILE.MODE, Comparator.EQUALS, UserMobileMode.TFA_NUMBER.getValue())).build());
        		if(umobile == null) {
        			handleSigninPreference(zaid, zuid, handlerInfo.getOperationType(), AuthType.mfa, MFAPreference.SMS.dbValue());
        		}
        		return;
        	}
        	// Whether this number is also the mobile screen name decides which branch below
        	// applies.
        	boolean isScreenNameExist = RestProtoUtil.GET(Accounts.getMobileScreenNameURI(zaid, zuid, UserPhone.formatToIAMMobile(diallingCode, mobile))) != null;	
        	SigninPreference signinPref = RestProtoUtil.GET(Accounts.getSigninPreferenceURI(zaid, zuid));
        	// When no record, or an empty one, exists, a full rebuild replaces the incremental
        	// update.
        	if(signinPref == null || (!signinPref.hasConfiguredPrimary() && !signinPref.hasConfiguredSecondary())) {
        		updateSignInPreferenceTable(zaid, zuid, signinPref != null ? signinPref.getDefaultPreference() : -1 );
        		return;
        	}
        	String secondary = null;
            String primary = null;
		    // A TFA number that is also the screen name clears MOBILE_OTP and sets SMS. Both
		    // changes are computed from the same stored snapshot, and null means that bit was
		    // already in the requested state.
		    if(mobileMode == UserMobileMode.TFA_NUMBER.getValue() && isScreenNameExist) {
			      primary = getBitSetString(SignInPrimaryModes.MOBILE_OTP.getPrimaryMode(), Method.DELETE, AuthType.primary, signinPref);
                  secondary = getBitSetString(MFAPreference.SMS.dbValue(), Method.POST, AuthType.mfa, signinPref);
            }
            else if(mobileMode == UserMobileMode.RECOVERY_NUMBER.getValue() && isScreenNameExist){
     			  primary = getBitSetString(SignInPrimaryModes.MOBILE_OTP.getPrimaryMode(), Method.POST, AuthType.primary, signinPref);
     			  UserMobile umobile = RestProtoUtil.GET(Accounts.getUserMobileURI(zaid, zuid).getQueryString().setCriteria(new Criteria(RESOURCE.USERMOBILE.MODE, Comparator.EQUALS, UserMobileMode.TFA_NUMBER.getValue())).build());
                  if(umobile == null) {
                  	secondary = getBitSetString(MFAPreference.SMS.dbValue(), Method.DELETE, AuthType.mfa, signinPref);
                  }
     		}
            // When the number is not the screen name, only SMS is handled, through
            // handleSigninPreference, which re-reads the record. A PUT of a recovery number with
            // no TFA number left clears SMS; a TFA number sets it; a POST of a recovery number
            // changes nothing.
            if(!isScreenNameExist) {
                if((handlerInfo.getOperationType() == Method.PUT) && (mobileMode == UserMobileMode.RECOVERY_NUMBER.getValue()) && (RestProtoUtil.GET(Accounts.getUserMobileURI(zaid, zuid).getQueryString().setCriteria(new Criteria(RESOURCE.USERMOBILE.MODE, Comparator.EQUALS, UserMobileMode.TFA_NUMBER.getValue())).build())==null)) {
                	handleSigninPreference(zaid, zuid, Method.DELETE, AuthType.mfa, MFAPreference.SMS.dbValue());
                }
            	if(mobileMode == UserMobileMode.TFA_NUMBER.getValue()) {
            		handleSigninPreference(zaid, zuid, Method.POST, AuthType.mfa, MFAPreference.SMS.dbValue());
            	}
            	return;
            }
            // Only changed bitsets go into the builder, and when both are null nothing is written.
            SigninPreference.Builder  signinPrefs = AccountsProto.Account.User.SigninPreference.newBuilder();
            if(primary != null) {
            	signinPrefs.setConfiguredPrimary(primary);
            }
            if(secondary != null) {
            	signinPrefs.setConfiguredSecondary(secondary);
            }
            if(primary != null || secondary != null) {
            	RestProtoUtil.POSTonPUT(Accounts.getSigninPreferenceURI(zaid, zuid), signinPrefs.build());	
            }
		}catch(Exception e) 
		{
			LOGGER.log(Level.WARNING, "Something went wrong while updating the sign in preference for zaid ::{0} zuid::{1}", new Object[] { zaid, zuid });
			LOGGER.log(Level.WARNING, "Something went wrong while updating the sign in preference", e);
		}
	}
	
	
	/**
	 * Recomputes all three bitsets from the user's stored resources and writes them in one call.
	 * This happens only when LOOKUP_UPDATE_ALL_TABLE is on.
	 */
	private static void updateSignInPreferenceTable(String zaid, String zuid, int defaultPref) throws Exception {
		SigninPreference signinPref = null;
        try	{
               if(AccountsConfiguration.LOOKUP_UPDATE_ALL_TABLE.toBooleanValue()) {
        		BitSet primaryModeBitSet = getUserConfiguredPrimaryModes(zaid, zuid, defaultPref);
        		BitSet secondaryModeBitSet = getUserConfiguredSecondaryModes(zaid, zuid, defaultPref);
        		BitSet extensionModeBitSet = getUserConfiguredExtensionModes(zaid, zuid);
        		String primary = AccountsUtil.toBase64URLEncodedString(primaryModeBitSet);
        		String secondary = AccountsUtil.toBase64URLEncodedString(secondaryModeBitSet);
        		String extension = AccountsUtil.toBase64URLEncodedString(extensionModeBitSet);
        		signinPref = SigninPreference.newBuilder().setConfiguredPrimary(primary).setConfiguredSecondary(secondary).setConfiguredExtension(extension).build();
        		// The write is skipped only when all three strings equal the fixed constants
        		// compared here.
        		if(!"AA==".equals(extension) || !"AA==".equals(secondary) || !"AACC".equals(primary))
        		{
        			RestProtoUtil.POSTonPUT(Accounts.getSigninPreferenceURI(zaid, zuid).addAttribute("skip_signin_pref_post_handler", true), signinPref);
        		}
        	}
        }
        catch(IAMException e) {
          	handleException(signinPref, zaid, zuid, e);
        }
        catch(Exception e)
        {
             LOGGER.log(Level.WARNING, "Something went wrong while updating the sign in preference for zaid ::{0} zuid::{1}", new Object[] { zaid, zuid });
             LOGGER.log(Level.WARNING, "Something went wrong while updating the sign in preference", e);
        }
	}
	
	
	/**
	 * Central dispatcher. It flips a single bit when a record with a primary or secondary bitset
	 * exists, or when full rebuild is disabled. Otherwise it rebuilds every bitset, using -1 as
	 * the default preference when no record exists.
	 */
	private static void handleSigninPreference(String zaid, String zuid, Method method, AuthType authMode, int mode) throws Exception
	{
		SigninPreference signinPref = Accounts.getSigninPreferenceURI(zaid, zuid).GET();
		if ((signinPref != null && (signinPref.hasConfiguredPrimary() || signinPref.hasConfiguredSecondary())) || !AccountsConfiguration.LOOKUP_UPDATE_ALL_TABLE.toBooleanValue())
		{
			// The int mode is read as a SignInPrimaryModes, MFAPreference or ExtensionModes value
			// according to authMode, so callers must pass the matching kind of value.
			switch (authMode) {
			case primary:
				updatePrimarySignInModes(zaid, zuid, SignInPrimaryModes.valueOfInt(mode), method, signinPref);
				break;
			case mfa:
				updateSecondarySignInModes(zaid, zuid, MFAPreference.valueOfInt(mode), method, signinPref);
				break;
			case extension:
				updateExtensionSignInModes(zaid, zuid, ExtensionModes.valueOfInt(mode), method, signinPref);
				break;
			default:
				break;
			}
		}
		else
		{	
			updateSignInPreferenceTable(zaid, zuid, (signinPref != null ? signinPref.getDefaultPreference() : -1));
		}
	}
	
	
	/**
	 * Writes only the primary field, and nothing at all when the bit is already in the requested
	 * state.
	 */
	private static void updatePrimarySignInModes(String zaid, String zuid, SignInPrimaryModes mode, Method method, SigninPreference signinPref) throws Exception {
		try {
			String primary = getBitSetString(mode.getPrimaryMode(), method, AuthType.primary, signinPref);
			if(primary != null) 
			{
				RestProtoUtil.POSTonPUT(Accounts.getSigninPreferenceURI(zaid, zuid).addAttribute("skip_signin_pref_post_handler", true),SigninPreference.newBuilder().setConfiguredPrimary(primary).build());
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Something went wrong while updating the sign in preference for zaid ::{0} zuid::{1} ", new Object[] { zaid, zuid });
			LOGGER.log(Level.WARNING, "Something went wrong while updating the sign in preference", e);
		}
	}
	
	
	/**
	 * Removes OneAuth-related bits after a device delete. includeExtension clears the
	 * OneAuthDevice extension bit, includeOADevice clears the six ONEAUTH_* MFA bits, and a false
	 * isMfaAvalible clears DEVICE and both MYZOHO bits.
	 */
	private static void deleteOneAuthModes(String zaid, String zuid, boolean includeExtension, boolean includeOADevice, boolean isMfaAvalible) throws Exception {
		try {
			SigninPreference signinPref = Accounts.getSigninPreferenceURI(zaid, zuid).GET();
			// The incremental path needs a stored primary bitset, or full rebuild turned off.
			// Otherwise the whole record is recomputed.
			if ((signinPref != null && signinPref.hasConfiguredPrimary()) || !AccountsConfiguration.LOOKUP_UPDATE_ALL_TABLE.toBooleanValue())
			{
				BitSet secondaryBitSet = signinPref != null && signinPref.hasConfiguredSecondary() ? AccountsUtil.toBitSet(signinPref.getConfiguredSecondary()) : new BitSet();
				AccountsProto.Account.User.SigninPreference.Builder sigininPref = AccountsProto.Account.User.SigninPreference.newBuilder();
				String extension = null;
				// Primary is written only on this path. When a newer-app mfa device remains, the
				// primary field is left out of the write.
				if(!isMfaAvalible) {
					BitSet primaryBitSet = signinPref != null && signinPref.hasConfiguredPrimary() ? AccountsUtil.toBitSet(signinPref.getConfiguredPrimary()) : new BitSet();
					primaryBitSet.clear(SignInPrimaryModes.DEVICE.getPrimaryMode());
					secondaryBitSet.clear(MFAPreference.MYZOHO_APP.dbValue());
					secondaryBitSet.clear(MFAPreference.MYZOHO_BIOMETRIC.dbValue());
					String primary = AccountsUtil.toBase64URLEncodedString(primaryBitSet);
					sigininPref.setConfiguredPrimary(primary);
				}

				
				if(includeOADevice) {
					secondaryBitSet.clear(MFAPreference.ONEAUTH_FACE_ID.dbValue());
                    secondaryBitSet.clear(MFAPreference.ONEAUTH_OFFLINE_CODE.dbValue());
                    secondaryBitSet.clear(MFAPreference.ONEAUTH_PUSH_NOTIF.dbValue());
                    secondaryBitSet.clear(MFAPreference.ONEAUTH_SCAN_QR.dbValue());
                    secondaryBitSet.clear(MFAPreference.ONEAUTH_TOTP.dbValue());
                    secondaryBitSet.clear(MFAPreference.ONEAUTH_TOUCH_ID.dbValue());

				}
				
				// Extension is included only when requested; otherwise it stays null and is left
				// out of the write.
				if(includeExtension) {
					BitSet extensionBitSet = signinPref != null && signinPref.hasConfiguredExtension() ? AccountsUtil.toBitSet(signinPref.getConfiguredExtension()) : new BitSet();
					extensionBitSet.clear(ExtensionModes.OneAuthDevice.getExtensionMode());
					extension = AccountsUtil.toBase64URLEncodedString(extensionBitSet);
				}
				String secondary = AccountsUtil.toBase64URLEncodedString(secondaryBitSet);
				if(secondary != null) {
					sigininPref.setConfiguredSecondary(secondary);	
				}
				if(extension != null) {
					sigininPref.setConfiguredExtension(extension);
				}
				// Secondary is always written here, and this write carries no skip attribute.
				RestProtoUtil.POSTonPUT(Accounts.getSigninPreferenceURI(zaid, zuid), sigininPref.build());
			} else {
				updateSignInPreferenceTable(zaid, zuid, (signinPref != null ? signinPref.getDefaultPreference() : -1));
			}
		}catch(Exception e) {
			LOGGER.log(Level.WARNING, "Something went wrong while updating the sign in preference for zaid ::{0} zuid::{1} ", new Object[] { zaid, zuid });
			LOGGER.log(Level.WARNING, "Something went wrong while updating the sign in preference", e);
		}
	}
	
	
	/**
	 * Writes only the secondary field, and nothing when the bit is already in the requested state.
	 */
	private static void updateSecondarySignInModes(String zaid, String zuid, MFAPreference mode, Method method, SigninPreference signinPref) throws Exception
	{
		try {
			String secondary = getBitSetString(mode.dbValue(), method, AuthType.mfa, signinPref);
			if (secondary != null) {
				RestProtoUtil.POSTonPUT(Accounts.getSigninPreferenceURI(zaid, zuid).addAttribute("skip_signin_pref_post_handler", true),SigninPreference.newBuilder().setConfiguredSecondary(secondary).build());
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Something went wrong while updating the sign in preference for zaid ::{0} zuid::{1}", new Object[] { zaid, zuid });
			LOGGER.log(Level.WARNING, "Something went wrong while updating the sign in preference", e);
		}
	}
	
	
	/**
	 * Returns the encoded bitset after the change, or null when nothing changed. For example, with
	 * stored bits {1,3}, a DELETE of mode 3 returns the encoding of {1}, while a DELETE of mode 2
	 * returns null. Every non-DELETE method sets the bit.
	 */
	private static String getBitSetString(int mode, Method method, AuthType authMode, SigninPreference signinPref)
	{
		BitSet bitSet = null;
		switch (authMode) 
		{
		case primary:
			// A missing record or a missing field starts from an empty bitset, so the first POST
			// sets a single bit.
			bitSet = signinPref != null && signinPref.hasConfiguredPrimary() ? AccountsUtil.toBitSet(signinPref.getConfiguredPrimary()) : new BitSet();
			break;
		case mfa:
			bitSet = signinPref != null && signinPref.hasConfiguredSecondary() ? AccountsUtil.toBitSet(signinPref.getConfiguredSecondary()) : new BitSet();
			break;
		case extension:
			bitSet = signinPref != null && signinPref.hasConfiguredExtension() ? AccountsUtil.toBitSet(signinPref.getConfiguredExtension()) : new BitSet();
			break;
		default:
			break;
		}
		String bitsetConvertedValue = null;
		if (method == Method.DELETE) 
		{
			if (bitSet.get(mode)) 
			{
				bitSet.clear(mode);
				bitsetConvertedValue = AccountsUtil.toBase64URLEncodedString(bitSet);
			}
		}
		else 
		{
			if (!bitSet.get(mode)) 
			{
				bitSet.set(mode);
				bitsetConvertedValue = AccountsUtil.toBase64URLEncodedString(bitSet);
			}
		}
		return bitsetConvertedValue;
	}
	
	
	
	
	/**
	 * Writes only the extension field, and nothing when the bit is already in the requested state.
	 */
	private static void updateExtensionSignInModes(String zaid, String zuid, ExtensionModes mode, Method method, SigninPreference signinPref) throws Exception
	{
		try {
			String extension = getBitSetString(mode.getExtensionMode(), method, AuthType.extension, signinPref);
			if(extension != null) 
			{
				RestProtoUtil.POSTonPUT(Accounts.getSigninPreferenceURI(zaid, zuid).addAttribute("skip_signin_pref_post_handler", true),SigninPreference.newBuilder().setConfiguredExtension(extension).build());
			}
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING, "Something went wrong while updating the sign in preference for zaid ::{0} zuid::{1} ", new Object[] { zaid, zuid });
			LOGGER.log(Level.WARNING, "Something went wrong while updating the sign in preference", e);
		}
	}
	
	
	/**
	 * True for both DC migration and user migration; during either, preference updates are
	 * skipped.
	 */
	private static boolean isMigrationMode(HandlerInfo handlerInfo)
	{
		return HandlerUtil.isDCMigration(handlerInfo.getURI()) || HandlerUtil.isUserMigration(handlerInfo.getURI());
	}
	
	/**
	 * Migration always skips. Under a user or account resource (from getPbr), a DELETE always
	 * skips, and a POST skips only when validateUserSignup is true. For example, under "user",
	 * POST gives true with validateUserSignup and false without it, and PUT gives false. Any other
	 * resource type gives false.
	 */
	private static boolean isSigninPreferenceUpdateSkippable(HandlerInfo handlerInfo, boolean validateUserSignup)
	{
		boolean isSkippable = isMigrationMode(handlerInfo);
		if (!isSkippable && IAMUtil.isValid(handlerInfo.getPbr())
				&& ("user".equals(handlerInfo.getPbr().getResourceType()) || "account".equals(handlerInfo.getPbr().getResourceType())))
		{
			if (validateUserSignup)
			{
				isSkippable = handlerInfo.getOperationType() == Method.POST;
			}

			if (!isSkippable)
			{
				return handlerInfo.getOperationType() == Method.DELETE;
			}
		}
		return isSkippable;
	}
	
	/**
	 * Returns null if any query fails, so callers receive null instead of a partial bitset.
	 */
	private static BitSet getUserConfiguredExtensionModes(String zaid, String zuid) 
	{
		BitSet extensionBitSet = new BitSet();
		try {
			if(RestProtoUtil.GET(Accounts.getUserThirdPartySecretKeysURI(zaid, zuid, "_@DOUBLE_SLASH@")) != null) 
			{
				extensionBitSet.set(ExtensionModes.UserThirdPartySecretKeys.getExtensionMode());
			}
			Criteria oneAuthV2 = new Criteria(RESOURCE.USERDEVICE.APP_VERSION, Comparator.NOT_EQUALS, "null").and(new Criteria(RESOURCE.USERDEVICE.APP_VERSION, Comparator.NOT_EQUALS, "1.0"));
			UserDevice[] userDevices = RestProtoUtil.GETS(Accounts.getUserDeviceURI(zaid, zuid).getQueryString().setCriteria(oneAuthV2).build());
			if(userDevices != null)
			{
				for(UserDevice userDevice : userDevices)
				{
					// The minimum version comes from a configuration key built from the device
					// type name plus ".totp.order.supported.ver", defaulting to "3.0". For
					// example, app version 3.1 against 3.0 sets the bit, and the first such device
					// ends the loop.
					String allowedVersion =  (String) AccountsConfiguration.getConfigurationTyped(OAuthAgentConstants.MobileDevicesType.getDeviceType(userDevice.getDeviceType()).name()+".totp.order.supported.ver", "3.0");
					if( allowedVersion != null && Version.parse(userDevice.getAppVersion()).compareTo(Version.parse(allowedVersion)) >= 0)
					{
						extensionBitSet.set(ExtensionModes.OneAuthDevice.getExtensionMode());
						break;
					}
				}
			}
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING, "Something went wrong while updating the sign in preference", e);
			return null;
		}
		return extensionBitSet;
	}
	
	
	/**
	 * Collects the MFA modes backed by stored resources. It returns null when any query fails.
	 */
	private static BitSet getUserConfiguredSecondaryModes(String zaid, String zuid, int defaultPref) 
	{
		BitSet secondaryBitSet = new BitSet();
		try 
		{
				Criteria c1 = new Criteria(RESOURCE.USERMOBILE.MODE, UserMobileMode.TFA_NUMBER.getValue()).and(RESOURCE.USERMOBILE.IS_VERIFIED, true);
                UserMobileURI uri = Accounts.getUserMobileURI(zaid, zuid).getQueryString().setCriteria(c1).build();
        
			if(uri.COUNT() != 0)
			{
						secondaryBitSet.set(MFAPreference.SMS.dbValue());
			}
			// The MYZOHO bits depend on a non-device default preference;
			// getUserConfiguredPrimaryModes sets DEVICE under the device default instead.
			if(defaultPref != AccountsInternalConst.SigninPreference.device.getIntValue())
			{
				Criteria deviceCriteria = new Criteria(RESOURCE.USERDEVICE.APP_VERSION, Comparator.NOT_EQUALS, "null").and(new Criteria(RESOURCE.USERDEVICE.APP_VERSION, Comparator.NOT_EQUALS, "1.0").and(new Criteria(RESOURCE.USERDEVICE.MODE, DeviceAuthMode.mfa.getIntValue())));
				if(Accounts.getUserDeviceURI(zaid, zuid).getQueryString().setCriteria(deviceCriteria).build().COUNT() != 0)
				{
					secondaryBitSet.set(MFAPreference.MYZOHO_APP.dbValue());
					secondaryBitSet.set(MFAPreference.MYZOHO_BIOMETRIC.dbValue());
				}
			}
			List<String> appVersion = new ArrayList<>();
			appVersion.add(null);
			appVersion.add("1.0");
			// Only a verified primary legacy device is considered, and GET returns a single
			// device.
			Criteria c = new Criteria(RESOURCE.USERDEVICE.APP_VERSION, Comparator.IN, appVersion).and(RESOURCE.USERDEVICE.IS_VERIFIED, true).and(RESOURCE.USERDEVICE.IS_PRIMARY, true);
			UserDevice oneAuthDevices = Accounts.getUserDeviceURI(zaid, zuid).getQueryString()
						.setCriteria(c).build().GET();
			if(oneAuthDevices != null) 
			{
				
				// The bit number is the device's setup mode. ONEAUTH_TOTP also requires a verified
				// oneauth-type secret key.
				if(oneAuthDevices.getSetupMode() == MFAPreference.ONEAUTH_TOTP.dbValue()) 
				{
					UserSecretKey usk = RestProtoUtil.GET(Accounts.getUserSecretKeyURI(zaid, zuid).getQueryString().setCriteria(new Criteria(RESOURCE.USERSECRETKEY.IS_VERIFIED, true).and(RESOURCE.USERSECRETKEY.KEY_TYPE, TotpType.oneauth.getIntValue())).build());
					if (usk != null) 
					{
						secondaryBitSet.set(oneAuthDevices.getSetupMode());
					}
				}
				else 
				{
						secondaryBitSet.set(oneAuthDevices.getSetupMode());
				}
			}
				if(Accounts.getUserSecretKeyURI(zaid, zuid).getQueryString().setCriteria(new Criteria(RESOURCE.USERSECRETKEY.KEY_TYPE, TotpType.totp.getIntValue()).and(new Criteria(RESOURCE.USERSECRETKEY.IS_VERIFIED, true))).build().COUNT() !=0) 
				{
						secondaryBitSet.set(MFAPreference.TOTP.dbValue());
				}
				if(Accounts.getYubikeyRegistrationDataURI(zaid, zuid).getQueryString().setCriteria(new Criteria(RESOURCE.YUBIKEYREGISTRATIONDATA.KEY_TYPE, AuthenticatorKeyType.yubikey.getIntValue())).build().COUNT() != 0)
				{
					secondaryBitSet.set(MFAPreference.HARDWARE_KEY.dbValue());
				}

				if(Accounts.getRecoveryCodeURI(zaid, zuid).COUNT() != 0 )
				{
					secondaryBitSet.set(MFAPreference.RECOVERY_CODE.dbValue());
				}
				
				OneAuthPreference preference = (OneAuthPreference) RestProtoUtil.GET(Accounts.getOneAuthPreferenceURI(zaid, zuid));
				// PASS_PHRASE is set only when the OneAuth preference exists and its pass phrase
				// passes IAMUtil.isValid.
				if(preference != null && IAMUtil.isValid(preference.getPassPhrase())) 
				{
					secondaryBitSet.set(MFAPreference.PASS_PHRASE.dbValue());
				}
				return secondaryBitSet;
			}
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING, "Something went wrong while updating the sign in preference", e);
			return null;
		}
	}
	
	/**
	 * Collects the primary modes backed by stored resources. It returns null when any query fails.
	 */
	private static BitSet getUserConfiguredPrimaryModes(String zaid, String zuid, int defaultPref) throws Exception
	{
		BitSet primaryBitSet = new BitSet();
		try 
		{

			if(Accounts.getYubikeyRegistrationDataURI(zaid, zuid).getQueryString().setCriteria(new Criteria(RESOURCE.YUBIKEYREGISTRATIONDATA.KEY_TYPE, AuthenticatorKeyType.passkey.getIntValue())).build().COUNT() != 0) 
			{
				primaryBitSet.set(SignInPrimaryModes.PASSKEY.getPrimaryMode());
			}
			if(Accounts.getPasswordURI(zaid, zuid).COUNT() != 0) 
			{
				primaryBitSet.set(SignInPrimaryModes.PASSWORD.getPrimaryMode());
			}
			MobileScreenName msn = RestProtoUtil.GET(Accounts.getMobileScreenNameURI(zaid, zuid));
			// MOBILE_OTP requires the screen name's phone number to be a verified recovery number.
			if(msn!=null && Accounts.getUserMobileURI(zaid, zuid, new UserPhone(msn.getMobileScreenName()).getPhoneNumber()).getQueryString().setCriteria(new Criteria(RESOURCE.USERMOBILE.IS_VERIFIED, true).and(RESOURCE.USERMOBILE.MODE, UserMobileMode.RECOVERY_NUMBER.getValue())).build().GET() != null)
			{
				primaryBitSet.set(SignInPrimaryModes.MOBILE_OTP.getPrimaryMode());
			}
			UserEmail[] emailIds = RestProtoUtil.GETS(Accounts.getUserEmailURI(zaid, zuid).getQueryString().setCriteria(new Criteria(RESOURCE.USEREMAIL.IS_VERIFIED, 1)).build());
			if(emailIds != null && emailIds.length > 0) {
				boolean hasValidEmail = false;
				for(UserEmail emailId : emailIds) {
					if(!IAMUtil.isEmailHavingBlockedEmailDomain(emailId.getEmailId())) {
						hasValidEmail = true;
						break;
					}
				}
				if(hasValidEmail) {
					primaryBitSet.set(SignInPrimaryModes.EMAIL_OTP.getPrimaryMode());
				}
			}
			
			// The ZOHO and OIDC providers are excluded. Each other provider maps by enum name
			// through SignInPrimaryModes.valueOf; a name with no matching constant throws and
			// makes the method return null.
			Criteria criteria = new Criteria(RESOURCE.OPENID.IDP, Comparator.NOT_EQUALS, IdentityProvider.ZOHO.dbValue()).and(RESOURCE.OPENID.IDP, Comparator.NOT_EQUALS, IdentityProvider.OIDC.dbValue());
			OpenId[] openID = RestProtoUtil.GETS(Accounts.getOpenIdURI(zaid, zuid).getQueryString().setCriteria(criteria).build());
			
			if(openID != null)
			{
				for(OpenId openId : openID)
				{
					primaryBitSet.set(SignInPrimaryModes.valueOf(IdentityProvider.valueOfInt(openId.getIdp()).name()).getPrimaryMode());
				}
			}
			// DEVICE is set only under a device default preference, and only when a newer-app mfa
			// device exists.
			if(defaultPref == AccountsInternalConst.SigninPreference.device.getIntValue())
			{	
				Criteria deviceCriteria = new Criteria(RESOURCE.USERDEVICE.APP_VERSION, Comparator.NOT_EQUALS, "null").and(new Criteria(RESOURCE.USERDEVICE.APP_VERSION, Comparator.NOT_EQUALS, "1.0").and(new Criteria(RESOURCE.USERDEVICE.MODE, DeviceAuthMode.mfa.getIntValue())));
				if(Accounts.getUserDeviceURI(zaid, zuid).getQueryString().setCriteria(deviceCriteria).build().COUNT() != 0)
				{
					primaryBitSet.set(SignInPrimaryModes.DEVICE.getPrimaryMode());
				}
			}
			// Unlike the secondary TOTP check, this query for pfa keys has no verified filter.
			UserSecretKeyURI userSecretKey = Accounts.getUserSecretKeyURI(zaid, zuid).getQueryString().setCriteria(new Criteria(RESOURCE.USERSECRETKEY.KEY_TYPE, TotpType.pfa.getIntValue())).build();
			if(userSecretKey.COUNT() != 0)
			{
				primaryBitSet.set(SignInPrimaryModes.TOTP.getPrimaryMode());
			}
				
			return primaryBitSet;
		} 
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING, "Something went wrong while updating the sign in preference", e);
			return null;
		}
	}
	
	/**
	 * Only logs. It tells apart a duplicate write of identical data, where all three stored
	 * strings equal the attempted ones, from one with different data. Nothing is retried, and an
	 * unreadable or missing record ends the method silently.
	 */
	private static void handleException(SigninPreference newSigninPref, String zaid, String zuid, Exception e){
		try {
			LOGGER.log(Level.WARNING, "Exception occurred while updating the sign in preference", e);
			SigninPreference existingSigninPref = Accounts.getSigninPreferenceURI(zaid, zuid).GET();
			if(existingSigninPref == null || newSigninPref == null)
			{
				return;
			}
			if(existingSigninPref.getConfiguredPrimary() != null && existingSigninPref.getConfiguredPrimary().equals(newSigninPref.getConfiguredPrimary()) &&
				existingSigninPref.getConfiguredSecondary() != null && existingSigninPref.getConfiguredSecondary().equals(newSigninPref.getConfiguredSecondary()) &&
				existingSigninPref.getConfiguredExtension() != null && existingSigninPref.getConfiguredExtension().equals(newSigninPref.getConfiguredExtension())){

				LOGGER.log(Level.WARNING, "Duplicate Entry due to the simultaneous invocation from the handler.");
			}
			else {
				LOGGER.log(Level.WARNING, "Duplicate Entry even with different data. ZAID: {0} :: ZUID : {1}", new Object[] {zaid, zuid});
			}
		}
		catch(ResourceException re){
			LOGGER.log(Level.WARNING, "Exception while validating new signinpref with existing :: ", re);
		}

	}

	
}
