/*
 * Handles a REST update that either sets the caller's sign-in restriction flag or switches the
 * calling device's authentication mode among recovery, mfa and passwordless. The single update
 * method reads the current user and the device held in a thread-local. It checks the requested
 * mode against the user's configured modes and policies, then writes device records, the default
 * sign-in preference and the MFA preference through Accounts URIs. restrict_signin is checked
 * first and returns early. A request with neither restrict_signin nor mode ends in an invalid-mode
 * error. Every exception is logged and converted to an ICRESTException in one catch block.
 */
package com.zoho.accounts.api.handlers.account.user.device;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.AuthFactorUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.SigninPreferenceURI;
import com.zoho.accounts.Accounts.UserDeviceURI;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.MFAPreference;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.MFAPolicy;
import com.zoho.accounts.AccountsProto.Account.User.UserDevice;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.alert.AlertUtil;
import com.zoho.accounts.internal.audit.InternalAuditUtil;
import com.zoho.accounts.internal.notification.NotificationAlert;
import com.zoho.accounts.internal.signin.Authenticator;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.BioType;
import com.zoho.accounts.internal.util.AccountsInternalConst.DeviceAuthMode;
import com.zoho.accounts.internal.util.AccountsInternalConst.DevicePrefOption;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.UserDeviceUtil;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Expects the caller's UserDevice to be in the thread-local CURRENT_USER_DEVICE before update
 * runs; the mode branches read fields from it directly.
 */
public class DeviceModeUpdateResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(DeviceModeUpdateResource.class.getName());

	/**
	 * Returns a WriteResourceObject over restURI whose representation has been given code, message
	 * and localized_message; each failure path throws instead of returning.
	 */
	@Override
	public WriteResourceObject update(ICRESTUri restURI, String identifier,ResourceObject resourceObject) throws ICRESTException {
		try {
			User user = IAMUtil.getCurrentUser();
			
			// This copy of the device is read, and in the make_primary branch replaced by a
			// rebuilt copy, so the later primary check sees the new state.
			com.zoho.accounts.AccountsProto.Account.User.UserDevice current_device = (com.zoho.accounts.AccountsProto.Account.User.UserDevice)ThreadLocalObjects.getThreadLocal("CURRENT_USER_DEVICE");
			// restrict_signin wins over mode: when present, only the OneAuth preference is written
			// (POSTONPUT, create or update) and any mode in the same request is ignored.
			if(resourceObject.get("restrict_signin") != null){
				com.zoho.accounts.AccountsProto.Account.User.OneAuthPreference.Builder oneAuthBuilder = com.zoho.accounts.AccountsProto.Account.User.OneAuthPreference.newBuilder();
				// The value must be a Boolean; any other type fails the cast and reaches the outer
				// catch.
				oneAuthBuilder.setRestrictSignin((boolean)resourceObject.get("restrict_signin"));
				com.zoho.accounts.Accounts.getOneAuthPreferenceURI(user.getZaid(),user.getZuid()).POSTONPUT(oneAuthBuilder.build());
				restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.SIGNIN_PREFERENCE_UPDATED.getCode())
				.setMessage(StatusCode.SIGNIN_PREFERENCE_UPDATED.getMessage()).addCustomProperty("localized_message",I18NUtil.getMessage("IAM.ONEAUTH.SUCCESS.SIGNIN.RESTRICTION"));
				return new WriteResourceObject(restURI);
			}
			// The request is needed only by the legacy alert call in the recovery branch.
			final HttpServletRequest request = IAMUtil.getCurrentRequest();
			
			if(resourceObject.get("mode") != null){
				// An unknown integer yields null, rejected below; known modes other than the three
				// handled fall to the switch default.
				DeviceAuthMode authMode = DeviceAuthMode.getDeviceAuthMode(resourceObject.getInt("mode"));
				 if(authMode == null) {
					 throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
					 .setCustomErrorCode(StatusCode.INVALID_MODE.getCode())
					 .setCustomErrorMessage(StatusCode.INVALID_MODE.getMessage())
					 .addCustomData("localized_message",I18NUtil.getMessage("IAM.ONEAUTH.ERROR.INVALID.MFA.MODE"));
				 }
			
				 // Set only by the routing-policy passwordless path, where it skips the MFA
				 // permission check after the switch.
				 boolean isPasswordLessAllowed = false;
				 switch (authMode) {
					 case recovery:
					 {
						 // Only the primary device may switch the account to recovery.
						 if(!current_device.getIsPrimary()) {
							 throw new ICRESTException(ICRESTErrorCode.INVALID_REQUEST_DATA).setCustomErrorCode(StatusCode.CURRENT_DEVICE_NOT_PRIMARY.getCode())
							 .setCustomErrorMessage(StatusCode.CURRENT_DEVICE_NOT_PRIMARY.getMessage()).addCustomData("localized_message",I18NUtil.getMessage("IAM.ONEAUTH.ERROR.INVALID.MFA.DEVICE"));
						 }
						 
						 // disableMFA stays true unless the user has configured modes; then MFA
						 // remains on and only a notification goes out. allowedToDisable decides
						 // whether recovery is permitted at all.
						 boolean disableMFA = true;
						 boolean allowedToDisable = true;
						 // With configured modes present: a single Myzoho-app mode blocks
						 // recovery, and any other single mode allows it. With several modes,
						 // recovery is allowed only if some mode permitted by the auth-domain MFA
						 // policy is configured and is neither a Myzoho-app nor a OneAuth-app
						 // mode.
						 if(Util.USERAPI.isTFAPrefOptionEnabled(Util.getLong(user.getZuid()))) {
							 Map<Integer, Integer> configuredModes = WebClientUtil.getUserConfiguredModesVsCount(user);
							 if(configuredModes != null) {
								 disableMFA = false;
								 if(configuredModes.size() == 1) {
									 allowedToDisable = !MFAPreference.isMyzohoAppMode(configuredModes.keySet().iterator().next());
								}else {
									allowedToDisable = false;
									List<String> allowedModeList = com.zoho.accounts.internal.util.Util.getUserAuthDomainMFAPolicyModesList(user);
									if(allowedModeList != null && !allowedModeList.isEmpty()) {
										for(String allowedMode : allowedModeList) {
											// Policy entries are numeric strings; a non-numeric
											// one throws NumberFormatException, which the outer
											// catch converts.
											int mode = Integer.parseInt(allowedMode);
											if(configuredModes.containsKey(mode) && !MFAPreference.isMyzohoAppMode(mode) && !MFAPreference.isOneAuthAppMode(mode)) {
												allowedToDisable = true;
												break;
											}
										}
									}
								}
							}
						}
						 
						 // The error message names the MFA preference equivalent to recovery mode
						 // with the device's current bio type.
						 if(!allowedToDisable) {
							 throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(StatusCode.USER_NOT_ALLOWED_FOR_DISABLE_MFA.getCode())
	 						.setCustomErrorMessage(StatusCode.USER_NOT_ALLOWED_FOR_DISABLE_MFA.getMessage()
	 								+ " : "+MFAPreference.valueOfInt(WebClientUtil.getEquivalentPref(authMode.getIntValue(), current_device.getBioType())))
	 						.addCustomData("localized_message",I18NUtil.getMessage("IAM.ONEAUTH.ERROR.ACCESS.PERMISSION"));
						 }

							UserDeviceURI deviceURI = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid());
							// Written on the user-level device URI without a token. The recovery
							// mode is stored with primary, pref option, bio type and verified flag
							// cleared.
							deviceURI.PUT(UserDevice.newBuilder().setMode(DeviceAuthMode.recovery.getIntValue()).setIsPrimary(false).setPrefOption(0).setBioType(0).setIsVerified(false).build());
							
							SigninPreferenceURI signinPrefURI = Accounts.getSigninPreferenceURI(user.getZaid(), user.getZuid());
							// Read before the write URI is rebuilt, because the rebuilt URI
							// carries audit attributes meant only for the write.
							AccountsProto.Account.User.SigninPreference preference = (AccountsProto.Account.User.SigninPreference) signinPrefURI.GET();

							// The same autoId and auditedTime go both into the write's audit
							// attributes and into the notification or alert, tying them to one
							// audit entry.
							long autoId = InternalAuditUtil.getNextAutoId("IAMArmResourceAudit.RESOURCEAUDIT_AUTO_ID");
							long auditedTime = System.currentTimeMillis();
							signinPrefURI = Accounts.getSigninPreferenceURI(user.getZaid(), user.getZuid());
							signinPrefURI.addAttribute("resourceaudit.autoid", autoId).addAttribute("notification.auditedtime", auditedTime);
							// Only a default of device sign-in is moved back to password, since no
							// primary device remains to sign in with.
							if (preference != null && preference.getDefaultPreference() == AccountsInternalConst.SigninPreference.device.getIntValue()) {
								signinPrefURI.POSTONPUT(AccountsProto.Account.User.SigninPreference.newBuilder().setDefaultPreference(AccountsInternalConst.SigninPreference.password.getIntValue()).build());
							}

							// changeMFAPreference(user, 0, -1, true) turns MFA off. Otherwise MFA
							// stays on and the user is told of the change, through the new
							// notification flow or the legacy alert as configured.
							if(disableMFA) {
								WebClientUtil.changeMFAPreference(user, 0, -1, true);
							}else {
								if (AccountsConfiguration.ENABLE_NOTIFICATION_NEW_FLOW.toBooleanValue()) {
									NotificationAlert.sendMFANotification(user, 0, -1, autoId, auditedTime);
								} else {
									AlertUtil.sendMFAUpdateAlert(request, user, 0, -1, autoId, auditedTime);
								}
							}
							
							restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.DEVICE_MODE_UPDATE_SUCCESS.getCode())
							.setMessage(StatusCode.DEVICE_MODE_UPDATE_SUCCESS.getMessage())
							.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.MFA.SUCCESS.DISABLED"));
							 return new WriteResourceObject(restURI);
					 }
					 // mfa needs no mode-specific checks; it goes straight to the shared
					 // permission and device-update steps.
					 case mfa:
					 {
						 break;
					 }
					 case passwordless:
					 {
						 	MFAPolicy policy = null;
						 	// Only the exact string "true" enables the routing-policy flow. There
						 	// a single primary-factor check decides, and the legacy policy checks
						 	// below are skipped.
						 	if("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue())) {
						 		if(!AuthFactorUtil.isUserAllowedForPrimaryFactor(user, AccountsConstants.SignInPrimaryModes.DEVICE)) {
								 throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(StatusCode.PASSWORD_LESS_SIGNIN_DISABLED.getCode())
	 							.setCustomErrorMessage(StatusCode.PASSWORD_LESS_SIGNIN_DISABLED.getMessage())
	 							.addCustomData("localized_message",I18NUtil.getMessage("IAM.ONEAUTH.ERROR.ACCESS.PERMISSION"));
						 		}
						 		isPasswordLessAllowed = true;
								break;
						 	}
						 	// Legacy rules reject passwordless when the org sign-in policy check
						 	// returns anything non-null, or when an auth-domain MFA policy exists
						 	// with passwordless disabled. The policy is fetched only if the first
						 	// check returned null.
						 	if(Authenticator.AuthPolicy.OrgZohoSigninPolicy.checkPolicyAllowed(user, IAMUtil.getCurrentRequest(), new IAMResponse(restURI), null) != null 
							 || ((policy = Util.getUserAuthDomainMFAPolicy(user)) != null && !policy.getIsPasswordLessEnabled())) {
								 throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(StatusCode.PASSWORD_LESS_SIGNIN_DISABLED.getCode())
	 							.setCustomErrorMessage(StatusCode.PASSWORD_LESS_SIGNIN_DISABLED.getMessage())
	 							.addCustomData("localized_message",I18NUtil.getMessage("IAM.ONEAUTH.ERROR.ACCESS.PERMISSION"));
							 }
						 	break;
					 }
					 // Reached by any DeviceAuthMode constant other than recovery, mfa and
					 // passwordless.
					 default:
						 throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
						 .setCustomErrorCode(StatusCode.INVALID_MODE.getCode())
						 .setCustomErrorMessage(StatusCode.INVALID_MODE.getMessage())
						 .addCustomData("localized_message",I18NUtil.getMessage("IAM.ONEAUTH.ERROR.INVALID.MFA.MODE"));
				}
				 
				 // Both fields are required once mode is set. A missing value fails unboxing, and
				 // the outer catch converts the error.
				 int bioType = (int) resourceObject.get("bio_type");
				 int modePref = (int) resourceObject.get("mode_pref");
			
				 // The permission is checked against the preference equivalent to mfa mode with
				 // the requested bio type, even when passwordless was requested under legacy
				 // rules.
				 if(!isPasswordLessAllowed && !com.zoho.accounts.internal.util.Util.isUserAllowedForMfa(user, MFAPreference.valueOfInt(WebClientUtil.getEquivalentPref(DeviceAuthMode.mfa.getIntValue(), bioType)))) {
					 throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(StatusCode.USER_NOT_ALLOWED_FOR_MFA.getCode())
							.setCustomErrorMessage(StatusCode.USER_NOT_ALLOWED_FOR_MFA.getMessage())
							.addCustomData("localized_message",I18NUtil.getMessage("IAM.ONEAUTH.ERROR.ACCESS.PERMISSION"));
				 }

				 // Devices with a system-generated token cannot choose push as their preferred
				 // option.
				 if(UserDeviceUtil.isSystemGeneratedDeviceToken(current_device.getDeviceTokenApl()) && modePref == DevicePrefOption.push.getValue()) {
				        throw new ICRESTException(ICRESTErrorCode.INVALID_REQUEST_DATA)
				        .setCustomErrorCode(StatusCode.PUSH_NOT_ALLOWED_FOR_SYSGENTOKEN.getCode())
				        .setCustomErrorMessage(StatusCode.PUSH_NOT_ALLOWED_FOR_SYSGENTOKEN.getMessage());
				}
				 // Looks up the primary device through an IS_PRIMARY=true criteria query. The
				 // three branches below are: no primary, current device is primary, current device
				 // is secondary.
				 UserDeviceURI deviceURI = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.IS_PRIMARY, true)).build();
				 UserDevice primaryDevice = (UserDevice)deviceURI.GET();
				 // With no primary, the current device becomes primary in mfa mode with the
				 // requested pref and bio type.
				 if(primaryDevice == null){
					 Accounts.UserDeviceURI current_device_uri = Accounts.getUserDeviceURI(user.getZaid(),user.getZuid(),current_device.getDeviceTokenApl());
					 RestProtoUtil.PUT(current_device_uri, UserDevice.newBuilder().setMode(DeviceAuthMode.mfa.getIntValue()).setIsPrimary(true).setPrefOption(modePref).setBioType(bioType).build());
				 }
				 else if(current_device.getDeviceToken().equals(primaryDevice.getDeviceToken())){ 
					 	 int primaryBioType = primaryDevice.getBioType();
						 // When the new bio type is an upgrade over the stored one, the current
						 // device is updated and every non-primary device is reset to unverified
						 // recovery.
						 boolean resetSecondaryToRecovery = BioType.isUpgrade(primaryBioType, bioType);
						 if(resetSecondaryToRecovery) {

							Accounts.UserDeviceURI current_device_uri = Accounts.getUserDeviceURI(user.getZaid(),user.getZuid(),current_device.getDeviceTokenApl());
							RestProtoUtil.PUT(current_device_uri, UserDevice.newBuilder().setMode(DeviceAuthMode.mfa.getIntValue()).setPrefOption(modePref).setBioType(bioType).build());

							try {
								deviceURI = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid()).getQueryString()
										.setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.IS_PRIMARY, false)).build();
								RestProtoUtil.PUT(deviceURI, UserDevice.newBuilder().setMode(DeviceAuthMode.recovery.getIntValue()).setPrefOption(0).setBioType(0).setIsVerified(false).build());
							} catch (com.adventnet.iam.IAMException e) {
								// An A102 error from the bulk write is ignored; any other error
								// code is rethrown.
								if (e.getErrorCodeObj() != IAMException.IAMErrorCode.A102) {
									throw e;
								}
							}

						}else {
							 try {
								 // Without an upgrade, every device in mfa mode receives the new
								 // pref and bio type, so secondaries stay aligned with the
								 // primary.
								 deviceURI = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.MODE, DeviceAuthMode.mfa.getIntValue())).build();
								 RestProtoUtil.PUT(deviceURI, UserDevice.newBuilder().setMode(DeviceAuthMode.mfa.getIntValue()).setPrefOption(modePref).setBioType(bioType).build());
							 } catch (com.adventnet.iam.IAMException e) {
								 if (e.getErrorCodeObj() != IAMException.IAMErrorCode.A102) {
									 throw e;
								 }
							 }
						 }
				 }
				 else{
						 // OneAuth V1 primaries have no separate pref or bio fields.
						 // getV2MFAPreference derives both from setupMode as [pref, bioType].
						 int primaryModePref = 0; 
						 int primaryBioType = 0;
						 if(UserDeviceUtil.isOneAuthV1(primaryDevice)){
							 int[] v2MFAPreference = UserDeviceUtil.getV2MFAPreference(primaryDevice.getSetupMode());
							 primaryModePref = v2MFAPreference[0];
							 primaryBioType = v2MFAPreference[1];
						 }else {
							 primaryModePref = primaryDevice.getPrefOption();
							 primaryBioType = primaryDevice.getBioType();
						 }
						 
						 // Example: modePref 2 against primaryModePref 3 is a mismatch whatever
						 // the bio types. Equal prefs still mismatch when the two bio ints map to
						 // different BioType values.
						 boolean isModeMismatch = (modePref != primaryModePref) || !(BioType.getBioType(bioType)).equals(BioType.getBioType(primaryBioType));
						 // make_primary moves the primary role to this device. The local copy is
						 // rebuilt so the check after this block treats it as primary.
						 if(resourceObject.getBoolean("make_primary")) {
						 		current_device = current_device.toBuilder().setMode(DeviceAuthMode.mfa.getIntValue()).setIsPrimary(true).setPrefOption(modePref).setBioType(bioType).build();
								UserDeviceURI current_device_uri = Accounts.getUserDeviceURI(user.getZaid(),user.getZuid(),current_device.getDeviceTokenApl()).addAttribute("exclude.mobile.auth.check", "true");
								RestProtoUtil.PUT(current_device_uri, current_device);
								// Receives the old primary and its resolved bio type before that
								// device is demoted below.
								UserDeviceUtil.updateUserPreference(primaryDevice, primaryBioType);
								// On a mismatch, every other device is reset to unverified,
								// non-primary recovery, because their settings followed the old
								// primary. On a match, only the old primary loses its primary flag
								// and keeps its mode.
								if(isModeMismatch) {
									try {
										deviceURI = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.DEVICE_TOKEN_APL, Criteria.Comparator.NOT_EQUALS , current_device.getDeviceTokenApl())).build();
										RestProtoUtil.PUT(deviceURI, UserDevice.newBuilder().setMode(DeviceAuthMode.recovery.getIntValue()).setPrefOption(0).setBioType(0).setIsVerified(false).setIsPrimary(false).build());
									} catch (com.adventnet.iam.IAMException e) {
										if (e.getErrorCodeObj() != IAMException.IAMErrorCode.A102) {
											throw e;
										}
									}
								}else {
									Accounts.UserDeviceURI device_uri = Accounts.getUserDeviceURI(user.getZaid(),user.getZuid(),primaryDevice.getDeviceTokenApl());
									RestProtoUtil.PUT(device_uri, UserDevice.newBuilder().setIsPrimary(false).build());
								}
	 					  }else {
							 	// A secondary that stays secondary must use exactly the primary's
							 	// pref and bio type; it is then stored as a non-primary mfa
							 	// device.
							 	if(isModeMismatch) {
							 		throw new ICRESTException(ICRESTErrorCode.INVALID_REQUEST_DATA).setCustomErrorCode(StatusCode.MFA_MODE_MISSMATCH.getCode())
							 		.setCustomErrorMessage(StatusCode.MFA_MODE_MISSMATCH.getMessage())
							 		.addCustomData("localized_message",I18NUtil.getMessage("IAM.ONEAUTH.ERROR.INVALID.SECONDARY.MODE"));
 								} 
							 	Accounts.UserDeviceURI current_device_uri = Accounts.getUserDeviceURI(user.getZaid(),user.getZuid(),current_device.getDeviceTokenApl());
							 	RestProtoUtil.PUT(current_device_uri, UserDevice.newBuilder().setMode(DeviceAuthMode.mfa.getIntValue()).setIsPrimary(false).setPrefOption(modePref).setBioType(bioType).build());
						  }
				  }
				  // Sign-in and MFA preferences change only when this device is, or just became,
				  // primary. The target default is password for mfa and device for passwordless,
				  // written only when absent or different.
				  if(primaryDevice==null||current_device.getIsPrimary()){
					 SigninPreferenceURI signinPrefURI = Accounts.getSigninPreferenceURI(user.getZaid(), user.getZuid());
					 AccountsProto.Account.User.SigninPreference signinPref = (AccountsProto.Account.User.SigninPreference) RestProtoUtil.GET(signinPrefURI);
					 AccountsInternalConst.SigninPreference signinPreference = authMode == DeviceAuthMode.mfa ? AccountsInternalConst.SigninPreference.password : AccountsInternalConst.SigninPreference.device;
					 if(signinPref == null || signinPref.getDefaultPreference() != signinPreference.getIntValue()){
						 signinPrefURI = Accounts.getSigninPreferenceURI(user.getZaid(), user.getZuid());
						 RestProtoUtil.POSTonPUT(signinPrefURI, AccountsProto.Account.User.SigninPreference.newBuilder().setDefaultPreference(signinPreference.getIntValue()).build());
					 }
					 // MFA is enabled with the preference equivalent to mfa mode and the requested
					 // bio type, whichever mode was requested.
					 WebClientUtil.changeMFAPreference(user, 1, WebClientUtil.getEquivalentPref(DeviceAuthMode.mfa.getIntValue(), bioType), true);
				  }
				  // If a reverse-signin cache entry holds a valid id, a "mfaConfig" message is
				  // pushed to it and the entry is deleted, so it is sent once.
				  String wmsId = (String)Util.cacheInternalAPI.getCache(MemCacheConstants.getOptionalPool(), MemCacheConstants.getReverseSigninKey(user.getZuid()));
				  if(IAMUtil.isValid(wmsId)){
					  AccountsSetup.getInstance().sendCustomMessage(wmsId, "mfaConfig");
					  Util.cacheInternalAPI.deleteCache(MemCacheConstants.getOptionalPool(), MemCacheConstants.getReverseSigninKey(user.getZuid()));
				  }
				  restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.DEVICE_MODE_UPDATE_SUCCESS.getCode())
						 .setMessage(StatusCode.DEVICE_UPDATE_SUCCESS.getMessage()).addCustomProperty("localized_message",I18NUtil.getMessage("IAM.ONEAUTH.SUCCESS.ENABLED"));
				  return new WriteResourceObject(restURI);	
			}
			 // Reached when the request carries neither restrict_signin nor mode.
			 throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
			 .setCustomErrorCode(StatusCode.INVALID_MODE.getCode())
			 .setCustomErrorMessage(StatusCode.INVALID_MODE.getMessage())
			 .addCustomData("localized_message",I18NUtil.getMessage("IAM.ONEAUTH.ERROR.INVALID.MFA.MODE"));
		} catch (Exception e) {
			// ICRESTExceptions thrown above also pass through here. They are logged at WARNING and
			// rebuilt by getICRESTException like any other exception.
			LOGGER.log(Level.WARNING, "Exception while device mode updating ", e);
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}
	}
}
