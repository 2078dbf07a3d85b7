/*
 * Builds the single JSON snapshot that a registered mobile authenticator device fetches when it
 * launches. The snapshot has device details, the user's sign-in and MFA state, org MFA and
 * password policies, server info and, for listed orgs, a data-center migration target. fetchAll
 * relies on the current user and on a UserDevice already stored in the thread-local slot
 * CURRENT_USER_DEVICE. The policy section computes isQRSigninAllowed and validateForMFAEnforced,
 * which later feed validateQRLogin to derive the smart-signin status. Any exception is logged and
 * rethrown as an ICRESTException, so the caller gets either the full snapshot or an error.
 */
package com.zoho.accounts.api.handlers.account.user.device;

import com.adventnet.iam.ConditionalAccessUtil;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.PasswordPolicy;
import com.adventnet.iam.RoutingPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.internal.AuthFactorUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.MFAPreference;
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.AccountConfiguration;
import com.zoho.accounts.AccountsProto.Account.AuthDomain;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.MFAPolicy;
import com.zoho.accounts.AccountsProto.Account.User.OneAuthPreference;
import com.zoho.accounts.AccountsProto.Account.User.SigninPreference;
import com.zoho.accounts.AccountsProto.Account.User.UserDevice;
import com.zoho.accounts.AccountsProto.Account.User.UserMobile;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken;
import com.zoho.accounts.SystemResourceProto.DCLocation;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.signin.AuthModesManager;
import com.zoho.accounts.internal.signin.Authenticator;
import com.zoho.accounts.internal.signin.Authenticator.AuthPolicy;
import com.zoho.accounts.internal.signin.SignInModes;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.AccountsEARLabel;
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
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * REST handler that answers only the collection fetch; the result list always holds exactly one
 * resource object wrapping the whole snapshot.
 */
public class DeviceLaunchSyncResource extends ICRESTResourceHandler {
	
	private static final Logger LOGGER = Logger.getLogger(DeviceLaunchSyncResource.class.getName());
	/**
	 * When the request carries this header, its value is treated as an app build type, which can
	 * trigger a refresh-token move to another client. Its presence also adds enc_provider to the
	 * user details.
	 */
	public static final String CLIENTMIGRATIONHEADER = "X-MIG-HEADER";
	
	/* (non-Javadoc)
	 * @see com.zoho.iam.rest.ICRESTResourceHandler#fetchAll(com.zoho.iam.rest.ICRESTUri)
	 */
	@Override
	public List<ResourceObject> fetchAll(ICRESTUri pRestUri) throws ICRESTException {
		User user = IAMUtil.getCurrentUser();
		// There is no null check here. If the slot is empty, the first device access throws, and
		// the outer catch turns that into an ICRESTException.
		Account.User.UserDevice userDevice = (Account.User.UserDevice) ThreadLocalObjects.getThreadLocal("CURRENT_USER_DEVICE");
		JSONObject jsonresp = new JSONObject();
		ArrayList<ResourceObject> resourceObjects = new ArrayList<ResourceObject>();
		
		try {
			{
				JSONObject deviceJson = new JSONObject();
				
				// setup_completed is false only while the device's auth mode is a recovery mode.
				deviceJson.put("setup_completed", !DeviceAuthMode.getDeviceAuthMode(userDevice.getMode()).isRecovery());
				deviceJson.put("is_primary", userDevice.getIsPrimary());
				deviceJson.put("app_version", userDevice.getAppVersion());
				deviceJson.put("app_id", userDevice.getAppId());
				deviceJson.put("apns_mode", userDevice.getApnsMode());
				deviceJson.put("device_type", userDevice.getDeviceType());
				deviceJson.put("device_info", userDevice.getDeviceInfo());
				deviceJson.put("device_name", userDevice.getDeviceName());
				deviceJson.put("os_version", userDevice.getDeviceOsVersion());
				deviceJson.put("raw_device_token", userDevice.getDeviceToken());
				// The EAR-encrypted form is sent under device_token next to the raw token.
				String deviceToken = CryptoUtil.EAREncrypt("accounts.ear.secret.label", userDevice.getDeviceToken(), false);
				deviceJson.put("device_token", deviceToken);
				// Decryption tries the device TOTP label, with the V2 accounts label for older
				// data. secret is included only when a key is stored.
				if(IAMUtil.isValid(userDevice.getSecretKey())) {
					String secret = CryptoUtil.EARDecryptWithBackwardCompatibility(
							AccountsEARLabel.DEVICE_TOTP_SECRET_LABEL.getLabel(),
							AccountsEARLabel.ACCOUNTS_EAR_SECRET_LABEL_V2.getLabel(), userDevice.getSecretKey(), false);
					deviceJson.put("secret", secret);
				}
				LOGGER.log(Level.FINE, "@@@ Encrypted device token : {0}", deviceToken);
				// is_registered_token is false when the stored token was generated by the system
				// rather than registered by the app.
				deviceJson.put("is_registered_token", !UserDeviceUtil.isSystemGeneratedDeviceToken(userDevice.getDeviceToken()));
				// For orgs not in the configured comma-separated list, the key is absent rather
				// than false.
				if(AccountsConfiguration.ONEAUTH_PREMIGRATION_ENABLED_ORGS.checkCommaSpearatedList(user.getZaid(), false)) {
					deviceJson.put("is_migration_mode",true);
				}
				jsonresp.put("device_details", deviceJson);
			}
			
			JSONObject userJSON = new JSONObject();
			{
				// A missing setting counts as "true", so the reauth check runs by default.
				if("true".equals(AccountsConfiguration.getConfiguration("reauth.enabled", "true"))) {
					OAuthRefreshToken refToken = Util.oAuthInternalAPI.getRefreshToken(userDevice.getRefreshToken(), true);
					// An inactive token only sets is_reauth to true; client migration is attempted
					// only for an active token.
					if(!OAuth2Util.isActiveToken(refToken)) {
						userJSON.put("is_reauth", true);
					}
					else {
						userJSON.put("is_reauth", false);
						HttpServletRequest request = IAMUtil.getCurrentRequest();
						{
							String appBuildType = request != null ? request.getHeader(CLIENTMIGRATIONHEADER) : null;
							if(appBuildType != null) {
								OAuthToken mobileAppToken = AccountsUtil.getCurrentOAuthToken();
								// The key is built from lowercased parts. For example, client ZID
								// "ABC" and header "Beta" give oauth.one.auth.client.id.abc.beta.
								// With no value configured, nothing changes.
								String newClientID = AccountsConfiguration.getConfigurationValue("oauth.one.auth.client.id."+mobileAppToken.getClientZID().toLowerCase()+"."+appBuildType.toLowerCase());
								if(newClientID != null){
									OAuthClient newClient = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(newClientID), newClientID, false);
									// The token is cloned under the new client, using the caller's
									// address and User-Agent. The new token is returned to the
									// app, and its hash is written to the device record so later
									// lookups through this device resolve to the new token.
									String newRefreshToken = OAuth2Util.cloneRefreshToken(newClient , refToken, true, request.getRemoteAddr(), request.getHeader("User-Agent"));
									userJSON.put("client_id", newClientID);
									userJSON.put("new_refresh_token", newRefreshToken);
									Accounts.getUserDeviceURI(userDevice.getParent().getZaid(),userDevice.getParent().getZuid(), userDevice.getDeviceTokenApl())
									.PUT(Account.User.UserDevice.newBuilder()
											.setRefreshToken(OAuth2Util.getTokenHash(newRefreshToken, false)).build());
								}
							}
						}
					}
				}
				
				// Uses the current device if it is primary; otherwise it queries for the user's
				// device flagged primary. The result is null when there is none.
				UserDevice primaryDevice = userDevice.getIsPrimary() ? userDevice : Accounts.getUserDeviceURI(user.getZaid(), user.getZuid())
												.getQueryString()
												.setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.IS_PRIMARY, true))
												.build()
												.GET();
				
				// mode starts as recovery and becomes mfa once a primary device exists. It is
				// raised to passwordless only from mfa, so a user without a primary device stays
				// in recovery even with a device sign-in preference.
				int mode = DeviceAuthMode.recovery.getIntValue();
				if(primaryDevice != null) {
					if(UserDeviceUtil.isOneAuthV1(primaryDevice)) {
						// For V1 devices, the stored setup mode is converted into a pair: index 0
						// is the mode preference and index 1 is the biometric type.
						int[] v2ModeAndBio = UserDeviceUtil.getV2MFAPreference(primaryDevice.getSetupMode());
						userJSON.put("mode_pref", v2ModeAndBio[0]);
						userJSON.put("bio_type", v2ModeAndBio[1]);
						mode = DeviceAuthMode.mfa.getIntValue();
					}
					else {
						userJSON.put("mode_pref", primaryDevice.getPrefOption());
						userJSON.put("bio_type", primaryDevice.getBioType());
						mode = DeviceAuthMode.mfa.getIntValue();
					}
					userJSON.put("primary_device_name", primaryDevice.getDeviceName());
				}
				
				SigninPreference preference = Accounts.getSigninPreferenceURI(user.getZaid(), user.getZuid()).GET();
				if(preference != null && mode == DeviceAuthMode.mfa.getIntValue() && preference.getDefaultPreference() == AccountsInternalConst.SigninPreference.device.getIntValue())
				{
					mode = DeviceAuthMode.passwordless.getIntValue();
				}
				
				// A non-null result means the restrict-signin policy applies. Otherwise the key is
				// left out rather than set to false.
				if(AuthPolicy.UserRestrictSignin.checkPolicyAllowed(user, IAMUtil.getCurrentRequest(), new IAMResponse(pRestUri), null)!=null)
				{
					userJSON.put("restrict_signin", true);
				}
				
				OneAuthPreference oneAuthPref = (OneAuthPreference) RestProtoUtil.GET(Accounts.getOneAuthPreferenceURI(user.getZaid(),user.getZuid()));
				if(oneAuthPref != null) {
					boolean hasPassPhrase = IAMUtil.isValid(oneAuthPref.getPassPhrase());
					boolean hasEncysecKey = IAMUtil.isValid(oneAuthPref.getSecretKey());
					userJSON.put("has_passphrase", hasPassPhrase);
					// has_secret_key reflects the stored private/public key pair, while the
					// secretKey field drives has_enckey below.
					userJSON.put("has_secret_key", oneAuthPref.hasPrivateKey() && oneAuthPref.hasPublicKey() ? true : false);
					if(hasPassPhrase) {
						userJSON.put("passphrase_time", oneAuthPref.getPassPhraseTime());
					}
					if(hasEncysecKey) {
						// The secret key is stored as JSON text. optLong yields 0 when
						// encryption_time is missing.
						JSONObject jsonObject = new JSONObject(oneAuthPref.getSecretKey());
						userJSON.put("has_enckey", hasEncysecKey);
						userJSON.put("enckey_time", jsonObject.optLong("encryption_time"));
					}
					userJSON.put("tp_secret_sync", oneAuthPref.getTpSecretSync());
					if(IAMUtil.getCurrentRequest().getHeader(CLIENTMIGRATIONHEADER)!=null) {
						userJSON.put("enc_provider", oneAuthPref.getEncProvider());
					}
				}
				
				// Only a verified mobile registered in TFA-number mode counts as a backup number;
				// its details are not returned.
				UserMobile userMobile = (UserMobile) RestProtoUtil.GET(Accounts.getUserMobileURI(user.getZaid(), user.getZuid())
											.getQueryString()
											.setCriteria(new Criteria(Accounts.RESOURCE.USERMOBILE.IS_VERIFIED,true)
												.and(Accounts.RESOURCE.USERMOBILE.MODE,UserMobileMode.TFA_NUMBER.getValue()))
											.build());
				userJSON.put("has_backup_number", userMobile != null);
				
				userJSON.put("mode",mode);
				userJSON.put("mfa_enabled", Util.isTFAEnabled(user));
				userJSON.put("modified_time", user.getLastModifiedTime());
				userJSON.put("is_org_user", user.isOrgUser());
			}
			
			JSONObject policyJson = new JSONObject();
			// These defaults (QR allowed, no MFA-enforced check) are what non-org users keep.
			boolean isQRSigninAllowed = true;
			boolean validateForMFAEnforced = false; 
			{
				boolean isPasswordlessAllowed = true;
				boolean isSMSMode=false;
				String allowedModes = null;
				// passwordless_mode is -1 when no sign-in modes are restricted, or when DEVICE is
				// mixed with other modes. It is 1 when DEVICE is alone or paired only with
				// QR_CODE, and 0 when DEVICE is not a primary mode.
				int passwordless_mode = -1; 
				if(user.isOrgUser()) {
					boolean isOneAccountEnabled = "true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue());
					MFAPolicy mfaPolicy = null;
					if(isOneAccountEnabled) {
						RoutingPolicy routingPolicy = ConditionalAccessUtil.getHighPriorityRoutingPolicy(user);
						List<SignInPrimaryModes> signinModes = AuthFactorUtil.getSigninPrimaryModes(user, routingPolicy);
						// Examples: [DEVICE] or [DEVICE, QR_CODE] gives 1; DEVICE plus any non-QR
						// mode gives -1; a list without DEVICE gives 0.
						if (signinModes == null || signinModes.size() <= 0) {
							passwordless_mode = -1;
						} else if (signinModes.contains(SignInPrimaryModes.DEVICE)) {
							if (signinModes.size() == 1 || (signinModes.size() == 2 && signinModes.contains(SignInPrimaryModes.QR_CODE))) {
								passwordless_mode = 1;
							} else{
								passwordless_mode = -1;
							}
						} else {
							passwordless_mode = 0;
						}
						// Only a value of 0 turns passwordless off.
						isPasswordlessAllowed = passwordless_mode != 0;
						// With DEVICE excluded, validateQRLogin must later check MFA enforcement.
						// Here QR is allowed when DEVICE is among the enforced modes built for the
						// contact email (or mobile if there is no email), and either the primary
						// modes or the enforced modes include QR_CODE.
						if(!isPasswordlessAllowed) {
							validateForMFAEnforced = true;
							try {
								String loginId = IAMUtil.isValid(user.getContactEmail()) ? user.getContactEmail()
										: user.getContactMobile();
								AuthModesManager modeManager = new SignInModes(user, IAMUtil.getCurrentRequest()).initNewPrimaryModes(loginId);
								JSONArray allowedModeJson = modeManager.toEnforcedModeJSON();
								if(SigninUtil.isCurrentModeAllowed(allowedModeJson, SignInPrimaryModes.DEVICE.getPrimaryMode())){
									isQRSigninAllowed = signinModes != null ? signinModes.contains(SignInPrimaryModes.QR_CODE) : true;
									if(!isQRSigninAllowed) {
										isQRSigninAllowed = SigninUtil.isCurrentModeAllowed(allowedModeJson, SignInPrimaryModes.QR_CODE.getPrimaryMode());
									}
								}
							}catch (Exception e) {
								LOGGER.log(Level.WARNING,"Exception while initiating User Authmodes",e);
							}
						}
						else {
							isQRSigninAllowed = signinModes != null ? signinModes.contains(SignInPrimaryModes.QR_CODE) : true;
						}
						mfaPolicy = com.zoho.accounts.internal.util.Util.getConditionalPolicyMFAMode(user);
						// A routing policy with no conditional MFA policy yields a synthetic
						// enabled policy with no allowed modes, which takes the default-modes
						// branch below.
						if(mfaPolicy == null && routingPolicy != null) {
							mfaPolicy = MFAPolicy.newBuilder().setEnable(1).build();
						}
					} else {
						// In the non-routing flow, both flags are true only when the org sign-in
						// policy check returns null, meaning it does not block.
						isQRSigninAllowed = isPasswordlessAllowed = (Authenticator.AuthPolicy.OrgZohoSigninPolicy.checkPolicyAllowed(user, IAMUtil.getCurrentRequest(), null, null) == null);
						mfaPolicy = Util.getUserAuthDomainMFAPolicy(user);
					}
					if(mfaPolicy != null) {
						JSONObject jo = new JSONObject();
						jo.put("is_enable", mfaPolicy.getEnable());
						// In the non-routing flow, the policy's passwordless flag narrows the
						// result further: passwordless_mode becomes -1 if allowed or 0 if not, and
						// QR also requires passwordless.
						if(!isOneAccountEnabled) {
							isPasswordlessAllowed = isPasswordlessAllowed && mfaPolicy.getIsPasswordLessEnabled();
							passwordless_mode = isPasswordlessAllowed ? -1 : 0;
							isQRSigninAllowed = isPasswordlessAllowed && isQRSigninAllowed;
						}
						jo.put("is_passwordless_enabled", isPasswordlessAllowed);
						jo.put("pwdless_signin", passwordless_mode);
						List<String> enabledModes = new ArrayList<String>();
						if(IAMUtil.isValid(mfaPolicy.getAllowedModes())) {
							allowedModes = mfaPolicy.getAllowedModes();
							// The policy holds a comma-separated list of numeric mode values. Only
							// modes that are globally enabled survive; for example, with "a,b"
							// where b is disabled, only a is kept.
							for(String allowedMode : allowedModes.split(",")) {
								MFAPreference preference = MFAPreference.valueOfInt(IAMUtil.getInt(allowedMode));
								if(preference.isEnabled()) {
									enabledModes.add(allowedMode);
								}
							}
							isSMSMode = enabledModes.contains(String.valueOf(MFAPreference.SMS.dbValue()));
							//for passwordless enabled orgs, oneauth push mode is enabled by default
							if(!enabledModes.contains(String.valueOf(MFAPreference.MYZOHO_APP.dbValue())) && !enabledModes.contains(String.valueOf(MFAPreference.MYZOHO_BIOMETRIC.dbValue())) && isPasswordlessAllowed) {
								enabledModes.add(String.valueOf(MFAPreference.MYZOHO_APP.dbValue()));
							}
						}
						else {
							// With no explicit list, every enabled mode is allowed, including SMS,
							// unless a cutoff is configured (-1 means none) and the policy's auth
							// domain was created at or after it. For example, cutoff 1000 and
							// creation time 1500 drops SMS.
							isSMSMode = true; //default enabled
							long defaultSMSDeprecatedTime = (Long)AccountsConfiguration.getConfigurationTyped("remove.default.sms.mfa.mode.millis", -1l);
							if(defaultSMSDeprecatedTime != -1 && mfaPolicy.hasParent() && IAMUtil.isValid(mfaPolicy.getParent().getDomainName())) {
								try {
									AuthDomain authDomain_new = Accounts.getAuthDomainURI(user.getZaid(), mfaPolicy.getParent().getDomainName()).GET();
									if(authDomain_new != null && authDomain_new.getCreatedTime() >= defaultSMSDeprecatedTime) {
										isSMSMode = false;
									}
								}catch(ResourceException ex) {
									LOGGER.log(Level.WARNING,"Exception while checking if SMS mode is allowed in default policy ",ex);
								}
							}
							List<MFAPreference> preferenceList = MFAPreference.getAllEnabledMFAModesList();
							for(MFAPreference preference : preferenceList) {
								if(preference.equals(MFAPreference.SMS) && !isSMSMode) {
									continue;
								}
								enabledModes.add(String.valueOf(preference.dbValue()));
							}
						}
						// allowed_modes reports the filtered and augmented list, not the raw
						// policy string.
						allowedModes = String.join(",", enabledModes);
						jo.put("allowed_modes", allowedModes);
						jo.put("restrict_backup", mfaPolicy.getRestrictBackup());
						policyJson.put("mfa_policy", jo);
					}
					PasswordPolicy passwordPolicy = Util.USERAPI.getPasswordPolicy(user.getZuid());
					if(passwordPolicy !=null) {
						JSONObject jo = new JSONObject();
						jo.put("max_length", passwordPolicy.getMaximumPasswordLength());
						jo.put("min_length", passwordPolicy.getMinimumPasswordLength());
						jo.put("min_special_chars", passwordPolicy.getMinimumSpecialChars());
						jo.put("min_numeric_chars", passwordPolicy.getMinimumNumericChars());
						jo.put("mixed_case_enforced", passwordPolicy.isMixedCaseEnforced());
						jo.put("history", passwordPolicy.getNumberOfPasswordsToRember());
						policyJson.put("password_policy", jo);
					}
				}
				// allowedModes is still null for non-org users and org users without an MFA
				// policy. For them, SMS depends on the global switch and on whether it was enabled
				// at the user's registration time.
				if(allowedModes == null) {
					isSMSMode = MFAPreference.SMS.isEnabled() && MFAPreference.SMS.isEnabledAtTime(user.getRegisteredTime());
				}
				// SMS is reported only if the org also lets the user configure a TFA mobile
				// number.
				userJSON.put("is_sms_mode_enabled", isSMSMode && IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.ALLOW_CONFIGURE_TFA_MOBILE_NUMBER.getName()));
				{
				    // 1 when signin through OneAuth (passwordless or QR) is allowed, otherwise 0
				    userJSON.put("signin_using_oneauth", isPasswordlessAllowed || isQRSigninAllowed ? 1 : 0);
				}
			}
			
			boolean smartSigninAllowed = false; 
			{
				// Smart signin needs app version 3.1 when enforce.scanqr.domainurl is true, and
				// 3.0 otherwise. It also needs either the caller's IP to be allowed for the
				// feature or the user/org to be in the allow list.
				smartSigninAllowed = UserDeviceUtil.isOneAuthAboveRequiredVersion(userDevice, (Boolean)AccountsConfiguration.getConfigurationTyped("enforce.scanqr.domainurl", false) ? "3.1" : "3.0") &&
									(Util.isIPAllowedForFeature("enable.smartsignin", IAMUtil.getCurrentRequest().getRemoteAddr()) || Util.isUserAllowedForFeature("enable.smartsignin.for.allowedorgs", "smart.signin.allowed.orgs", user.getZoid(), user.getZuid()));
				if(smartSigninAllowed) {
					// When QR sign-in is disallowed, the status is blocked without calling
					// validateQRLogin.
					userJSON.put("smartsignin_status", isQRSigninAllowed ? validateQRLogin(user, userDevice, validateForMFAEnforced).getStatus() : SmartSigninStatus.ONEAUTH_SIGNIN_BLOCKED.getStatus());
				}
			}
			
			jsonresp.put("user_details",userJSON);
			jsonresp.put("policies", policyJson);
			
			
			JSONObject serverJSON = new JSONObject();
			{
				// Gives the client the server's current time in milliseconds.
				serverJSON.put("server_time",System.currentTimeMillis());
				serverJSON.put("smartsignin_enabled", smartSigninAllowed);
			}
			jsonresp.put("server_details", serverJSON);
			
			// Migration details are added only for listed orgs that have a non-empty
			// destination.dc setting resolving to a location.
			if(AccountsConfiguration.ONEAUTH_DCMIGRATION_ENABLED_ORGS.checkCommaSpearatedList(user.getZaid(), false)) {
				AccountConfiguration loc = (AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(user.getZaid(),"destination.dc"));
				if(loc != null && IAMUtil.isValid(loc.getConfigValue())) {
					DCLocation location = DCLUtil.getDCLocation(loc.getConfigValue());
					JSONObject locationJSON = new JSONObject();
					locationJSON.put("is_prefixed", location.getIsPrefixed());
					locationJSON.put("location", location.getLocation());
					locationJSON.put("server_url",location.getServerUrl());
					locationJSON.put("basedomain", location.getBasedomain());
					locationJSON.put("equivalent_basedomains", location.getEquivalentBasedomains());
					jsonresp.put("dcmigration_details", locationJSON);
				}
			}
			resourceObjects.add(new DefaultResourceObject(jsonresp));
		}catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception while fetching sync",e);
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}
		return resourceObjects;
	}
	
	/**
	 * Returns SMARTSIGNIN_ALLOWED unless the user has TFA enabled and fails a check. The null
	 * user, device and preference cases also allow. The org enforcement check runs before the
	 * recovery-device check, so an org block takes precedence.
	 */
	public static SmartSigninStatus validateQRLogin(User user, UserDevice userDevice, boolean validateForMFAEnforced) throws Exception
	{
		if(user != null && userDevice != null)
		{
			UserPreference userPreference = Util.USERAPI.getUserPreference(IAMUtil.getLong(user.getZuid()));
			if(userPreference != null && userPreference.isTFAEnabled())
			{
				// Checking for orgs restricted to Push only mode
				List<String> authModes;
				// In the non-routing flow, a user whose TFA preference is not app mode is blocked
				// when the auth domain lists MFA modes and that list has neither app push nor app
				// biometric. A null list does not block.
				if(!"true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue())) {
					if (!AccountsConstants.MFAPreference.isMyzohoAppMode(userPreference.getTFAPrefOption())
							&& ((authModes=com.zoho.accounts.internal.util.Util.getUserAuthDomainMFAPolicyModesList(user)) != null)
							&& !authModes.contains(String.valueOf(MFAPreference.MYZOHO_APP.dbValue()))
							&& !authModes.contains(String.valueOf(MFAPreference.MYZOHO_BIOMETRIC.dbValue()))) {
						return SmartSigninStatus.NOT_ALLOWED_FOR_MFA_ENFORCED_ORG;
					}
				}
				else if(validateForMFAEnforced && !AccountsConstants.MFAPreference.isMyzohoAppMode(userPreference.getTFAPrefOption())){
					return SmartSigninStatus.NOT_ALLOWED_FOR_MFA_ENFORCED_ORG;
				}
				// A device still in recovery mode cannot be used for smart signin by a TFA-enabled
				// user.
				if(DeviceAuthMode.recovery.getIntValue() == userDevice.getMode()) {
					return SmartSigninStatus.RECOVERY_DEVICE_NOT_ALLOWED_FOR_MFA_ENABLED_USER;
				}
			}
		}
		return SmartSigninStatus.SMARTSIGNIN_ALLOWED;
	}
}
