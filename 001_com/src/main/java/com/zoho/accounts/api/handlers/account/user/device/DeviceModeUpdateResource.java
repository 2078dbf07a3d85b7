/*
 * Handles a REST update that changes how the caller's current device takes part in sign-in,
 * working from the current user, a device taken from a thread-local, and fields of the request
 * body. A restrict_signin field short-circuits everything and only writes the OneAuth preference.
 * Otherwise the mode field selects a branch. For mfa or passwordless, the branch checks permission
 * and locates the user's primary device, rewrites device records, and then updates the sign-in and
 * MFA preferences when this device ends up primary. For recovery, the branch checks whether the
 * user may drop the device from MFA, demotes devices and resets the sign-in preference. Any
 * failure is logged and rethrown as an ICRESTException.
 */
package com.zoho.accounts.api.handlers.account.user.device;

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
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.MFAPolicy;
import com.zoho.accounts.AccountsProto.Account.User.OneAuthPreference;
import com.zoho.accounts.AccountsProto.Account.User.SigninPreference;
import com.zoho.accounts.AccountsProto.Account.User.UserDevice;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.alert.AlertUtil;
import com.zoho.accounts.internal.audit.InternalAuditUtil;
import com.zoho.accounts.internal.signin.Authenticator;
import com.zoho.accounts.internal.util.AccountsInternalConst;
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
import com.zoho.resource.Criteria.Comparator;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * REST handler whose only override is update; it keeps no per-request fields, so all state comes
 * from the current user, the thread-local device and the request body.
 */
public class DeviceModeUpdateResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(DeviceModeUpdateResource.class.getName());
	
	/**
	 * The id argument is never read. Each successful branch writes a code and messages onto
	 * restURI's representation and returns a WriteResourceObject wrapping it.
	 */
	@Override
	public WriteResourceObject update(ICRESTUri restURI, String id, ResourceObject res) throws ICRESTException {
		try {
			User user= IAMUtil.getCurrentUser();
			// The device must already be stored under CURRENT_USER_DEVICE before this runs,
			// because both mode branches dereference it directly.
			UserDevice current_device = (UserDevice) ThreadLocalObjects
					.getThreadLocal("CURRENT_USER_DEVICE");
			// When present, restrict_signin wins over mode: only the OneAuth preference is written
			// and the method returns early.
			if(res.get("restrict_signin")!= null) 
			{
				OneAuthPreference.Builder oneAuthBuilder = OneAuthPreference.newBuilder();
				// The cast requires a Boolean value; any other type raises ClassCastException,
				// which the outer catch converts.
				oneAuthBuilder.setRestrictSignin((boolean)res.get("restrict_signin"));
				Accounts.getOneAuthPreferenceURI(user.getZaid(), user.getZuid()).POSTONPUT(oneAuthBuilder.build());
				restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.SIGNIN_PREFERENCE_UPDATED.getCode())
				.setMessage(StatusCode.SIGNIN_PREFERENCE_UPDATED.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.SUCCESS.SIGNIN.RESTRICTION"));
			    return new WriteResourceObject(restURI);
			}
			// Only the recovery branch uses the request, to send the MFA update alert.
			HttpServletRequest request=IAMUtil.getCurrentRequest();
			AccountsInternalConst.DeviceAuthMode authMode = null;
			// An absent mode leaves authMode null, which reaches the final else and fails with
			// INVALID_MODE.
			if (res.get("mode") != null) {
				authMode = AccountsInternalConst.DeviceAuthMode.getDeviceAuthMode(res.getInt("mode"));
			}
			// mfa and passwordless share this block. They differ only in the permission check just
			// below and in which default sign-in preference is chosen later.
			if (authMode == AccountsInternalConst.DeviceAuthMode.mfa || authMode == AccountsInternalConst.DeviceAuthMode.passwordless) {
				boolean isPasswordLessAllowed = false;
				if (authMode == AccountsInternalConst.DeviceAuthMode.passwordless) {
					// Only the exact string "true" enables the routing-policy check; any other
					// value, including null, takes the policy checks in the else.
					if ("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue())) {
						// This is the only place isPasswordLessAllowed can become true. When it
						// does, the MFA allowance check further down is skipped.
						isPasswordLessAllowed = AuthFactorUtil.isUserAllowedForPrimaryFactor(user,SignInPrimaryModes.DEVICE);
						if(!isPasswordLessAllowed) {
							throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
							.setCustomErrorCode(StatusCode.PASSWORD_LESS_SIGNIN_DISABLED.getCode())
							.setCustomErrorMessage(StatusCode.PASSWORD_LESS_SIGNIN_DISABLED.getMessage())
							.addCustomData("localized_message",
									I18NUtil.getMessage("IAM.ONEAUTH.ERROR.ACCESS.PERMISSION"));
						}
					} else {
						MFAPolicy policy;
						// Rejected if the org sign-in policy check returns anything non-null, or
						// if the auth domain has an MFA policy with passwordless disabled. The
						// policy assignment inside the condition runs only when the first test
						// returned null.
						if (Authenticator.AuthPolicy.OrgZohoSigninPolicy.checkPolicyAllowed(user,IAMUtil.getCurrentRequest(),
								new IAMResponse(restURI), null)!=null || ((policy=Util.getUserAuthDomainMFAPolicy(user))!=null && !policy.getIsPasswordLessEnabled())) {
							throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
									.setCustomErrorCode(StatusCode.PASSWORD_LESS_SIGNIN_DISABLED.getCode())
									.setCustomErrorMessage(StatusCode.PASSWORD_LESS_SIGNIN_DISABLED.getMessage())
									.addCustomData("localized_message",
											I18NUtil.getMessage("IAM.ONEAUTH.ERROR.ACCESS.PERMISSION"));
						}
					}
				}
				// bio_type and mode_pref are unboxed from Integer. A missing value throws
				// NullPointerException, which the catch converts.
				int prefOption = (Integer) res.get("bio_type");
				// The same conversion of mfa mode plus bio type is repeated for
				// changeMFAPreference further down.
				int mfaPreference = WebClientUtil.getEquivalentPref(AccountsInternalConst.DeviceAuthMode.mfa.getIntValue(), prefOption);
				int modePreference = (Integer) res.get("mode_pref");
				if(!isPasswordLessAllowed && !com.zoho.accounts.internal.util.Util.isUserAllowedForMfa(user, AccountsConstants.MFAPreference.valueOfInt(mfaPreference))) {
					throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
					.setCustomErrorCode(StatusCode.USER_NOT_ALLOWED_FOR_MFA.getCode())
					.setCustomErrorMessage(StatusCode.USER_NOT_ALLOWED_FOR_MFA.getMessage())
					.addCustomData("localized_message",
					I18NUtil.getMessage("IAM.ONEAUTH.ERROR.ACCESS.PERMISSION"));
				}
				// A device with a system-generated token may enroll, but not with the push
				// preference option.
				if(UserDeviceUtil.isSystemGeneratedDeviceToken(current_device.getDeviceTokenApl())) {
					if(modePreference == AccountsInternalConst.DevicePrefOption.push.getValue()) {
						throw new ICRESTException(ICRESTErrorCode.INVALID_REQUEST_DATA).setCustomErrorCode(StatusCode.PUSH_NOT_ALLOWED_FOR_SYSGENTOKEN.getCode())
								.setCustomErrorMessage(StatusCode.PUSH_NOT_ALLOWED_FOR_SYSGENTOKEN.getMessage());
					}	
				}
				// Looks up the user's current primary device; the result decides which of the
				// three cases below runs.
				UserDeviceURI userDeviceURI = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid()).getQueryString()
						.setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.IS_PRIMARY, true))
						.build();
				UserDevice primaryDevice = userDeviceURI.GET();
				// No primary yet: the current device becomes the primary mfa device with the
				// requested preference and bio type.
				if (primaryDevice == null) {
					Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(), current_device.getDeviceTokenApl())
							.PUT(UserDevice.newBuilder()
									.setMode(AccountsInternalConst.DeviceAuthMode.mfa.getIntValue())
									.setIsPrimary(true)
									.setPrefOption(modePreference)
									.setBioType(prefOption)
									.build());
				} else if (current_device.getDeviceToken().equals(primaryDevice.getDeviceToken())) {
					// The current device is already primary: its mode and preferences are
					// rewritten and its primary flag is left as is. Then every non-primary device
					// is reset to recovery with cleared preferences and marked unverified.
					Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(), current_device.getDeviceTokenApl())
							.PUT(UserDevice.newBuilder()
									.setMode(AccountsInternalConst.DeviceAuthMode.mfa.getIntValue())
									.setPrefOption(modePreference)
									.setBioType(prefOption)
									.build());
					userDeviceURI = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid()).getQueryString()
							.setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.IS_PRIMARY, false))
							.build();
					UserDevice[] userDevices = userDeviceURI.GETS();
					if (userDevices != null) {
						// The PUT goes to the same criteria URI used for GETS, so it targets the
						// non-primary set rather than one device token.
						userDeviceURI.PUT(UserDevice.newBuilder()
								.setMode(AccountsInternalConst.DeviceAuthMode.recovery.getIntValue())
								.setPrefOption(0).setBioType(0).setIsVerified(false).build());
					}

				} else {
					// Another device is primary: the request must be compared against that
					// device's preference option and bio type.
					int primaryDevPrefOption;
					int primaryDevBioType;
					// V1 devices keep a setup mode instead, which getV2MFAPreference converts into
					// a pair: preference option at index 0 and bio type at index 1.
					if (UserDeviceUtil.isOneAuthV1(primaryDevice)) {
						int[] prefArray = UserDeviceUtil.getV2MFAPreference(primaryDevice.getSetupMode());
						primaryDevPrefOption = prefArray[0];
						primaryDevBioType = prefArray[1];
					} else {
						primaryDevPrefOption = primaryDevice.getPrefOption();
						primaryDevBioType = primaryDevice.getBioType();
					}
					// Bio types are compared as BioType values, not raw ints. So two raw values
					// that map to the same BioType do not count as a mismatch.
					boolean isModeMismatch = modePreference != primaryDevPrefOption || !AccountsInternalConst.BioType
							.getBioType(prefOption).equals(AccountsInternalConst.BioType.getBioType(primaryDevBioType));
					// make_primary is read only here, where another device is already primary.
					if (res.getBoolean("make_primary")) {
						// current_device is reassigned with the primary flag set, so the check
						// after this block sees it as primary.
						current_device = current_device.toBuilder()
								.setMode(AccountsInternalConst.DeviceAuthMode.mfa.getIntValue()).setIsPrimary(true)
								.setPrefOption(modePreference).setBioType(prefOption).build();
						RestProtoUtil.PUT(Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(), current_device
								.getDeviceTokenApl()).addAttribute("exclude.mobile.auth.check", "true"),current_device);
						// Called with the old primary's bio type before that device is demoted.
						UserDeviceUtil.updateUserPreference(primaryDevice, primaryDevBioType);
						// On a mismatch, every other device is demoted to recovery, cleared,
						// unverified and non-primary. Otherwise the old primary only loses its
						// primary flag and keeps its mode.
						if (isModeMismatch) {
							userDeviceURI = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid())
									.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.DEVICE_TOKEN_APL,
											Comparator.NOT_EQUALS, current_device.getDeviceTokenApl()))
									.build();
							UserDevice[] userDevices = (UserDevice[]) RestProtoUtil.GETS(userDeviceURI);
							if (userDevices != null) {
								RestProtoUtil.PUT(userDeviceURI,
										UserDevice.newBuilder()
												.setMode(AccountsInternalConst.DeviceAuthMode.recovery.getIntValue())
												.setPrefOption(0).setBioType(0).setIsVerified(false)
												.setIsPrimary(false).build());
							}
						} else {
							Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(),
									primaryDevice.getDeviceTokenApl()).PUT(UserDevice.newBuilder()
											.setIsPrimary(false).build());
						}

					} else {
						// Without make_primary, a secondary device must use the primary's
						// preference option and bio type; it is then saved as a non-primary mfa
						// device.
						if (isModeMismatch) {
							throw new ICRESTException(ICRESTErrorCode.INVALID_REQUEST_DATA).setCustomErrorCode(StatusCode.MFA_MODE_MISSMATCH.getCode())  
							.setCustomErrorMessage(StatusCode.MFA_MODE_MISSMATCH.getMessage())
									.addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.INVALID.SECONDARY.MODE")); 
						}
						Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(), current_device.getDeviceTokenApl())
								.PUT(UserDevice.newBuilder()
										.setMode(AccountsInternalConst.DeviceAuthMode.mfa.getIntValue())
										.setIsPrimary(false).setPrefOption(modePreference).setBioType(prefOption)
										.build());
					}
				}
				// Sign-in and MFA preferences change only when this device ended up primary:
				// either there was no primary, or current_device carries the primary flag, which
				// the promotion step sets.
				if (primaryDevice == null || (current_device.getIsPrimary())) {
					SigninPreferenceURI signinPrefURI = Accounts.getSigninPreferenceURI(user.getZaid(),
							user.getZuid());
					SigninPreference signinPref = (SigninPreference) RestProtoUtil.GET(signinPrefURI);
					// mfa makes password the default sign-in preference and passwordless makes
					// device the default. The write is skipped when the stored value already
					// matches.
					AccountsInternalConst.SigninPreference preferenceToBeSet = authMode == AccountsInternalConst.DeviceAuthMode.mfa
							? AccountsInternalConst.SigninPreference.password
							: AccountsInternalConst.SigninPreference.device;
					if (signinPref == null || signinPref.getDefaultPreference() != preferenceToBeSet.getIntValue()) {
						RestProtoUtil.POSTonPUT(signinPrefURI,
								SigninPreference.newBuilder().setDefaultPreference(preferenceToBeSet.getIntValue())
										.build());
					}
					WebClientUtil.changeMFAPreference(user, 1, WebClientUtil.getEquivalentPref(AccountsInternalConst.DeviceAuthMode.mfa.getIntValue(), prefOption),true);
				}
				// When the reverse sign-in cache entry for this user holds a valid id, an
				// "mfaConfig" message is sent to it. The entry is then deleted, so a later call
				// does not send it again.
				String wmsId = (String) Util.cacheInternalAPI.getCache(MemCacheConstants.getOptionalPool(),MemCacheConstants.getReverseSigninKey(user.getZuid()));
				if(IAMUtil.isValid(wmsId)) {
					AccountsSetup.getInstance().sendCustomMessage(wmsId, "mfaConfig");
					Util.cacheInternalAPI.deleteCache(MemCacheConstants.getOptionalPool(),MemCacheConstants.getReverseSigninKey(user.getZuid()));
				}
				restURI.getRESTRepresentation()
						.addCustomProperty("code", StatusCode.DEVICE_MODE_UPDATE_SUCCESS.getCode())
						.setMessage(StatusCode.DEVICE_UPDATE_SUCCESS.getMessage())
								.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.SUCCESS.ENABLED"));
			} else if (authMode == AccountsInternalConst.DeviceAuthMode.recovery) {
				// Only the primary device may switch back to recovery.
				if (!current_device.getIsPrimary()) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_REQUEST_DATA)
					.setCustomErrorCode(StatusCode.CURRENT_DEVICE_NOT_PRIMARY.getCode())
					.setCustomErrorMessage(StatusCode.CURRENT_DEVICE_NOT_PRIMARY.getMessage())
					.addCustomData("localized_message",
							I18NUtil.getMessage("IAM.ONEAUTH.ERROR.INVALID.MFA.DEVICE"));
				}
				
				// disableMfa stays true unless the TFA preference option is enabled and the user
				// has a configured-modes map. In that case MFA stays on, only the devices are
				// demoted, and an alert is sent instead.
				boolean disableMfa = true;
				boolean isUserAllowedForDiableMfa  = true;
				if(Util.USERAPI.isTFAPrefOptionEnabled(Util.getLong(user.getZuid()))) {
					Map<Integer, Integer> finalPrefVsCountMap = WebClientUtil.getUserConfiguredModesVsCount(user);
					if(finalPrefVsCountMap != null) {
						disableMfa = false;
						// With exactly one configured mode, dropping the device is allowed unless
						// that single mode is a Myzoho app mode.
						if(finalPrefVsCountMap.size() == 1) {
							isUserAllowedForDiableMfa = !AccountsConstants.MFAPreference.isMyzohoAppMode(finalPrefVsCountMap.keySet().iterator().next());
						} else {
							// With several modes, dropping is allowed only if some auth-domain
							// policy mode is configured and is neither a Myzoho nor a OneAuth app
							// mode. A null or empty policy list therefore always leads to
							// rejection.
							isUserAllowedForDiableMfa = false;
							List<String> defaultPrefModes = com.zoho.accounts.internal.util.Util.getUserAuthDomainMFAPolicyModesList(user);
							if(defaultPrefModes != null && !defaultPrefModes.isEmpty()) {
								for (String defaultModeIndex : defaultPrefModes) {
									// A non-numeric policy entry throws NumberFormatException,
									// which the catch converts.
									Integer defaultMode = Integer.parseInt(defaultModeIndex);
									if(finalPrefVsCountMap.containsKey(defaultMode) && !(AccountsConstants.MFAPreference.isMyzohoAppMode(defaultMode) || AccountsConstants.MFAPreference.isOneAuthAppMode(defaultMode))) {
										isUserAllowedForDiableMfa = true;
										break;
									}
								}
							} 
						}
					}
				}
				
				if (!isUserAllowedForDiableMfa) {
					throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
							.setCustomErrorCode(StatusCode.USER_NOT_ALLOWED_FOR_DISABLE_MFA.getCode())
							.setCustomErrorMessage(
								StatusCode.USER_NOT_ALLOWED_FOR_DISABLE_MFA.getMessage() + " : " 
										+ AccountsConstants.MFAPreference.valueOfInt(WebClientUtil.getEquivalentPref(authMode.getIntValue(), current_device.getBioType())))
							.addCustomData("localized_message",
									I18NUtil.getMessage("IAM.ONEAUTH.ERROR.ACCESS.PERMISSION"));
				}
				
				// This URI has no device token and no criteria, so the PUT is not scoped to a
				// single device.
				UserDeviceURI deviceURI = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid());
				deviceURI.PUT(UserDevice.newBuilder().setMode(AccountsInternalConst.DeviceAuthMode.recovery.getIntValue())
						.setIsPrimary(false).setPrefOption(0).setBioType(0).setIsVerified(false).build());
				SigninPreferenceURI signinPrefURI = Accounts.getSigninPreferenceURI(user.getZaid(),
						user.getZuid());
				SigninPreference preference = signinPrefURI.GET();
				// The same audit id and timestamp are attached to the sign-in preference URI and
				// passed to the alert. They are allocated even when no preference write follows.
				long auditId = InternalAuditUtil.getNextAutoId("IAMArmResourceAudit.RESOURCEAUDIT_AUTO_ID");
				long auditedTime = System.currentTimeMillis();
				signinPrefURI.addAttribute("resourceaudit.autoid", auditId);
				signinPrefURI.addAttribute("notification.auditedtime", auditedTime);
				// The default is changed only when it was device. A missing preference or any
				// other value is left untouched.
				if (preference != null && preference.getDefaultPreference() == AccountsInternalConst.SigninPreference.device.getIntValue()) {

					signinPrefURI.POSTONPUT(SigninPreference.newBuilder()
							.setDefaultPreference(AccountsInternalConst.SigninPreference.password.getIntValue())
							.build());
				}
				// With no configured-modes map, MFA is turned off entirely; otherwise only the
				// alert is sent, reusing the audit id and time.
				if(disableMfa) {
					WebClientUtil.changeMFAPreference(user, 0, -1,true);
				} else {
					AlertUtil.sendMFAUpdateAlert(request,user,0,-1,auditId,auditedTime);
				}

				restURI.getRESTRepresentation()
						.addCustomProperty("code", StatusCode.DEVICE_MODE_UPDATE_SUCCESS.getCode())
						.setMessage(StatusCode.DEVICE_MODE_UPDATE_SUCCESS.getMessage())
						.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.MFA.SUCCESS.DISABLED"));
			}
			else {
				 throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
				.setCustomErrorCode(StatusCode.INVALID_MODE.getCode())
				.setCustomErrorMessage(StatusCode.INVALID_MODE.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.INVALID.MFA.MODE")); 	
			}
			return new WriteResourceObject(restURI);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while device mode updating ", e);
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}
	}

}
