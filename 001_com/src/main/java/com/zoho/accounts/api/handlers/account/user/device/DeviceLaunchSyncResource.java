/*
 * Builds the payload a device fetches at launch: one JSON object with device_details,
 * user_details, policies and server_details, returned as a single-item list. fetchAll reads the
 * request's device from the thread-local slot, then looks up the refresh token, the primary
 * device, sign-in and app preferences, a verified backup number and org policies to fill
 * user_details. When the migration header maps the client to a new client ID, it also clones the
 * refresh token and stores the new token's hash on the device. validateQRLogin supplies the smart
 * sign-in status. Any exception is logged and converted to an ICRESTException.
 */
package com.zoho.accounts.api.handlers.account.user.device;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.PasswordPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.MFAPolicy;
import com.zoho.accounts.AccountsProto.Account.User.OneAuthPreference;
import com.zoho.accounts.AccountsProto.Account.User.SigninPreference;
import com.zoho.accounts.AccountsProto.Account.User.UserDevice;
import com.zoho.accounts.AccountsProto.Account.User.UserMobile;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.signin.Authenticator;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.DeviceAuthMode;
import com.zoho.accounts.internal.util.AccountsInternalConst.SmartSigninStatus;
import com.zoho.accounts.internal.util.AccountsInternalConst.UserMobileMode;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.UserDeviceUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class DeviceLaunchSyncResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(DeviceLaunchSyncResource.class.getName());

	/**
	 * Request header whose value selects the target client ID in the migration config key; its
	 * presence alone also adds enc_provider to user_details.
	 */
	public static final String CLIENTMIGRATIONHEADER = "X-MIG-HEADER";

	public List<ResourceObject> fetchAll(ICRESTUri restURI) throws ICRESTException {
		User user = IAMUtil.getCurrentUser();
		UserDevice userDevice = (UserDevice)ThreadLocalObjects.getThreadLocal("CURRENT_USER_DEVICE");
		JSONObject jsonresp= new JSONObject();
		List<ResourceObject> domainlistobj= new ArrayList<ResourceObject>();
		try
		{
			JSONObject deviceDetails = new JSONObject();
			// setup_completed is false only while the device is in recovery mode; any other mode
			// counts as set up.
			deviceDetails.put("setup_completed",userDevice.getMode() != AccountsInternalConst.DeviceAuthMode.recovery.getIntValue());
			deviceDetails.put("is_primary",userDevice.getIsPrimary());
			deviceDetails.put("app_version",userDevice.getAppVersion());
			deviceDetails.put("app_id",userDevice.getAppId());
			deviceDetails.put("apns_mode",userDevice.getApnsMode());
			deviceDetails.put("device_type",userDevice.getDeviceType());
			deviceDetails.put("device_info",userDevice.getDeviceInfo());
			deviceDetails.put("device_name",userDevice.getDeviceName());
			deviceDetails.put("os_version",userDevice.getDeviceOsVersion());
			deviceDetails.put("raw_device_token", userDevice.getDeviceToken());
			// The device token is sent both raw and encrypted under the EAR secret label, while
			// the stored secret key is decrypted under the same label before being returned.
			String encyrptedDT = CryptoUtil.EAREncrypt("accounts.ear.secret.label", userDevice.getDeviceToken(), false);
			deviceDetails.put("device_token",encyrptedDT);
			if(IAMUtil.isValid(userDevice.getSecretKey())) {
				String secretKey = CryptoUtil.EARDecrypt("accounts.ear.secret.label", userDevice.getSecretKey(), false);
				deviceDetails.put("secret",secretKey);
			}
			LOGGER.log(Level.FINE,"@@@ Encrypted device token : {0}" , encyrptedDT);
			// is_registered_token is true unless the token is one the system generated itself.
			deviceDetails.put("is_registered_token", !(UserDeviceUtil.isSystemGeneratedDeviceToken(userDevice.getDeviceToken())));
			jsonresp.put("device_details",deviceDetails);

			JSONObject userDetails = new JSONObject();
			// Reauth checks run only when reauth.enabled is exactly true; a missing setting
			// defaults to true, but a value such as TRUE turns them off.
			if("true".equals(AccountsConfiguration.getConfiguration("reauth.enabled","true")))
			{
				OAuthRefreshToken refToken = Util.oAuthInternalAPI.getRefreshToken(userDevice.getRefreshToken(), true);
				// An inactive refresh token sets is_reauth and skips the client migration
				// entirely.
				if(!OAuth2Util.isActiveToken(refToken)) {
					userDetails.put("is_reauth", true);
				}
				else {
					userDetails.put("is_reauth", false);
					HttpServletRequest request = IAMUtil.getCurrentRequest();
					if(request!=null) {
						String clientIdMappingHeader = request.getHeader(CLIENTMIGRATIONHEADER);
						if(clientIdMappingHeader!=null)
						{
							OAuthToken currentOAuthToken = AccountsUtil.getCurrentOAuthToken();
							// The key joins the current OAuth token's client ZID and the header
							// value, both lower-cased; for example client ZID X1 with header ABC
							// looks up oauth.one.auth.client.id.x1.abc. No configured value means
							// nothing is cloned.
							String newClientID = AccountsConfiguration.getConfigurationValue("oauth.one.auth.client.id."+currentOAuthToken.getClientZID().toLowerCase()+"."+clientIdMappingHeader.toLowerCase());
							if(newClientID != null)
							{
								OAuthClient newOAuthClient = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(newClientID), newClientID, false);
								// The current refresh token is cloned for the new client with the
								// caller's IP and User-Agent, and the plain new token goes back to
								// the device.
								String newRefreshToken = OAuth2Util.cloneRefreshToken(newOAuthClient, refToken, true,request.getRemoteAddr(),request.getHeader("User-Agent"));
								userDetails.put("client_id", newClientID);
								userDetails.put("new_refresh_token", newRefreshToken);

								Accounts.UserDeviceURI accountsURI = Accounts.getUserDeviceURI(userDevice.getParent().getZaid(), userDevice.getParent().getZuid(), userDevice.getDeviceTokenApl());
								// The device record is updated with only the hash of the new
								// token, which later launches read back at the refresh-token
								// lookup above.
								accountsURI.PUT(UserDevice.newBuilder().setRefreshToken(OAuth2Util.getTokenHash(newRefreshToken, false)).build());

							}
						}
					}
				}
			}
			// mode_pref, bio_type and the base mode come from the primary device: this device when
			// it is primary, otherwise the result of a query on the primary flag.
			UserDevice primaryUserDevice = null;
			if (userDevice.getIsPrimary()) {
				primaryUserDevice = userDevice;
			} else {
				primaryUserDevice = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid())
						.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.IS_PRIMARY, true)).build()
						.GET();
			}

			// With no primary device found the mode stays recovery and the preference fields are
			// left out.
			int userMode = DeviceAuthMode.recovery.getIntValue();
			if (primaryUserDevice != null) {
				
				// V1 primaries keep a combined setup mode that getV2MFAPreference splits into a
				// preference and a biometric type; such users are always reported in mfa mode.
				if (UserDeviceUtil.isOneAuthV1(primaryUserDevice)) {
					int[] v2MFAPreference = UserDeviceUtil.getV2MFAPreference(primaryUserDevice.getSetupMode());
					userDetails.put("mode_pref",v2MFAPreference[0]);
					userDetails.put("bio_type",v2MFAPreference[1]);
					userMode = DeviceAuthMode.mfa.getIntValue();
				} else {
					userDetails.put("mode_pref",primaryUserDevice.getPrefOption());
					userDetails.put("bio_type",primaryUserDevice.getBioType());
					userMode = primaryUserDevice.getMode();
				}	
				userDetails.put("primary_device_name",primaryUserDevice.getDeviceName());
			}

			SigninPreference signinPreference = Accounts.getSigninPreferenceURI(user.getZaid(), user.getZuid()).GET();
			if(signinPreference != null) {
				// An mfa user whose default sign-in preference is device is reported as
				// passwordless; every other mode is left unchanged.
				if(userMode == DeviceAuthMode.mfa.getIntValue()  && signinPreference.getDefaultPreference() == AccountsInternalConst.SigninPreference.device.getIntValue()) {
					userMode = DeviceAuthMode.passwordless.getIntValue();
				}
			}
			// A non-null result from the restrict-signin policy marks the user restricted;
			// otherwise the key is omitted rather than set to false.
			if(Authenticator.AuthPolicy.UserRestrictSignin.checkPolicyAllowed(user,IAMUtil.getCurrentRequest(), new IAMResponse(restURI), null) != null) {
				userDetails.put("restrict_signin", true);
			}
			OneAuthPreference pref = (OneAuthPreference)RestProtoUtil.GET(Accounts.getOneAuthPreferenceURI(user.getZaid(), user.getZuid()));
			if(pref != null) {
				// passphrase_time is sent only when a passphrase exists, and has_secret_key needs
				// both halves of the key pair.
				boolean hasPassphase = IAMUtil.isValid(pref.getPassPhrase());
				userDetails.put("has_passphrase", hasPassphase);
				userDetails.put("has_secret_key", pref.hasPrivateKey() && pref.hasPublicKey());
				if(hasPassphase) {
					userDetails.put("passphrase_time", pref.getPassPhraseTime());
				}
				userDetails.put("tp_secret_sync", pref.getTpSecretSync());
				if(IAMUtil.getCurrentRequest().getHeader("X-MIG-HEADER") != null) {
					userDetails.put("enc_provider", pref.getEncProvider());
				}
			}
			UserMobile userMobile = (UserMobile)RestProtoUtil.GET(Accounts.getUserMobileURI(user.getZaid(), user.getZuid())
					.getQueryString()
					.setCriteria(new Criteria(Accounts.RESOURCE.USERMOBILE.IS_VERIFIED, true).and(Accounts.RESOURCE.USERMOBILE.MODE, UserMobileMode.TFA_NUMBER.getValue()))
					.build());
			// True when at least one verified mobile number in TFA mode exists.
			userDetails.put("has_backup_number",userMobile != null);
			userDetails.put("mode",userMode);
			userDetails.put("mfa_enabled",Util.isTFAEnabled(user));
			userDetails.put("modified_time", user.getLastModifiedTime());
			userDetails.put("is_org_user",user.isOrgUser());
			boolean isOneAuthSigninAllowed = true;
			JSONObject policyobj = new JSONObject();
			// Only org users are checked: a null result from the org sign-in policy means sign-in
			// through the app is allowed. Non-org users stay allowed and get an empty policies
			// object.
			if(user.isOrgUser()) {
				isOneAuthSigninAllowed = Authenticator.AuthPolicy.OrgZohoSigninPolicy.checkPolicyAllowed(user, IAMUtil.getCurrentRequest(), null, null) == null;
				MFAPolicy mfaPolicy = Util.getUserAuthDomainMFAPolicy(user);
				if(mfaPolicy != null) {
					JSONObject policyJSON = new JSONObject();
					policyJSON.put("is_enable", mfaPolicy.getEnable());
					// Passwordless is offered only when the org policy enables it and app sign-in
					// is allowed; pwdless_signin mirrors this as -1 or 0.
					boolean allowPasswordless =  mfaPolicy.getIsPasswordLessEnabled() && isOneAuthSigninAllowed;
					policyJSON.put("is_passwordless_enabled", allowPasswordless);
					policyJSON.put("pwdless_signin", allowPasswordless ? -1 : 0);
					// An invalid allowed-modes value in the policy falls back to the full MFA mode
					// list.
					policyJSON.put("allowed_modes", IAMUtil.isValid(mfaPolicy.getAllowedModes()) ? mfaPolicy.getAllowedModes() : AccountsConstants.MFAPreference.getAllMFAModes());
					policyJSON.put("restrict_backup", mfaPolicy.getRestrictBackup());
					policyobj.put("mfa_policy", policyJSON);
				}
				PasswordPolicy passwordPolicy = Util.USERAPI.getPasswordPolicy(user.getZuid());
				if(passwordPolicy != null) {
					JSONObject policyJSON = new JSONObject();
					policyJSON.put("max_length",passwordPolicy.getMaximumPasswordLength());
					policyJSON.put("min_length",passwordPolicy.getMinimumPasswordLength());
					policyJSON.put("min_special_chars",passwordPolicy.getMinimumSpecialChars());
					policyJSON.put("min_numeric_chars",passwordPolicy.getMinimumNumericChars());
					policyJSON.put("mixed_case_enforced",passwordPolicy.isMixedCaseEnforced());
					policyJSON.put("history", passwordPolicy.getNumberOfPasswordsToRember());
					policyobj.put("password_policy", policyJSON);
				}
			}
			userDetails.put("signin_using_oneauth", isOneAuthSigninAllowed ? 1 : 0);
			// The minimum OneAuth version depends on whether the QR domain URL is enforced
			boolean isSmartSigninEnabled = UserDeviceUtil.isOneAuthAboveRequiredVersion(userDevice,
					((Boolean) AccountsConfiguration.getConfigurationTyped("enforce.scanqr.domainurl", Boolean.valueOf(false))).booleanValue() ? "3.1" : "3.0") && 
					(Util.isIPAllowedForFeature("enable.smartsignin", IAMUtil.getCurrentRequest().getRemoteAddr()) || 
					Util.isUserAllowedForFeature("enable.smartsignin.for.allowedorgs","smart.signin.allowed.orgs",user.getZoid(), user.getZuid()));
			// When app sign-in is blocked, the status is set to ONEAUTH_SIGNIN_BLOCKED without
			// running validateQRLogin; the key is absent when smart sign-in is off.
			if(isSmartSigninEnabled) {
				userDetails.put("smartsignin_status", isOneAuthSigninAllowed ? validateQRLogin(user, userDevice).getStatus()
						: SmartSigninStatus.ONEAUTH_SIGNIN_BLOCKED.getStatus());
			}
			jsonresp.put("user_details",userDetails);
			jsonresp.put("policies", policyobj);
			JSONObject serverDetails = new JSONObject();
			// server_time is the server's current time in epoch milliseconds.
			serverDetails.put("server_time",System.currentTimeMillis());
			serverDetails.put("smartsignin_enabled",isSmartSigninEnabled);
			jsonresp.put("server_details",serverDetails);
			domainlistobj.add(new DefaultResourceObject(jsonresp));
			return domainlistobj;
		}
		catch(Exception e)
		{
			// Every failure, including JSON and lookup errors, is logged and mapped through
			// getICRESTException.
			LOGGER.log(Level.WARNING,"Exception while fetching sync",e);
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}
	}
	
	/**
	 * Returns SMARTSIGNIN_ALLOWED for a null user or device, or when the user has no preference or
	 * TFA off. For TFA users whose preference is not an app mode, a non-null org MFA policy list
	 * must contain one of the two app modes, else the org-enforced status is returned. A
	 * recovery-mode device is then refused; anything else is allowed. For example, a TFA user on
	 * an app mode with a recovery device gets RECOVERY_DEVICE_NOT_ALLOWED_FOR_MFA_ENABLED_USER.
	 */
	public static SmartSigninStatus validateQRLogin(User user, UserDevice userDevice) throws Exception 
	{
		UserPreference userPreference = null;
		if (user != null && userDevice != null) {
			userPreference = Util.USERAPI.getUserPreference(IAMUtil.getLong(user.getZuid()));
			if(userPreference == null || !userPreference.isTFAEnabled()) {return SmartSigninStatus.SMARTSIGNIN_ALLOWED;}
			if(!AccountsConstants.MFAPreference.isMyzohoAppMode(userPreference.getTFAPrefOption())) {
				List<String> allowedModes = com.zoho.accounts.internal.util.Util.getUserAuthDomainMFAPolicyModesList(user);
				if(allowedModes != null && !allowedModes.contains(String.valueOf(AccountsConstants.MFAPreference.MYZOHO_APP.dbValue())) 
						&& !allowedModes.contains(String.valueOf(AccountsConstants.MFAPreference.MYZOHO_BIOMETRIC.dbValue())))
				{
					return SmartSigninStatus.NOT_ALLOWED_FOR_MFA_ENFORCED_ORG;//org MFA policy allows neither OneAuth mode
				}
			}
			if(DeviceAuthMode.recovery.getIntValue() == userDevice.getMode()) 
			{
				return SmartSigninStatus.RECOVERY_DEVICE_NOT_ALLOWED_FOR_MFA_ENABLED_USER;
			}
		}
		return SmartSigninStatus.SMARTSIGNIN_ALLOWED;
	}
}
