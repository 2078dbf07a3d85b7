/*
 * Promotes one of the signed-in user's registered devices to primary and demotes the current
 * primary, as a REST update call. The target device id arrives encrypted in the URI and is
 * decrypted and looked up. The calling device, read from a thread-local, decides which primary is
 * replaced and whether a non-primary caller may act at all. The target must already match the
 * primary's authentication mode, preference and biometric type; a legacy primary's values are
 * derived from its setup mode. The writes run in order: promote the target, update the user
 * preference, then demote the old primary.
 */
package com.zoho.accounts.api.handlers.account.user.device;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.AccountsProto.Account.User.UserDevice;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst.BioType;
import com.zoho.accounts.internal.util.AccountsInternalConst.DeviceAuthMode;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.UserDeviceUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.Criteria;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DevicePrimaryResource extends ICRESTResourceHandler{

	private static final Logger LOGGER = Logger.getLogger(DevicePrimaryResource.class.getName());

	@Override
	public WriteResourceObject update(ICRESTUri restURI, String resourceId, ResourceObject resourceObj) throws ICRESTException{
		User user = IAMUtil.getCurrentUser();
		try {
			// The resourceId parameter is overwritten: the id is taken from the "device" segment
			// of the URI and decrypted before it is turned into a permalink.
			resourceId = (String) restURI.getResourceIdentifer("device");
			resourceId = CryptoUtil.EARDecrypt("accounts.ear.secret.label", resourceId, false);
			UserDevice userDevice = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(), AccountsUtil.computeAutoPermaLink(resourceId)).GET();
			// A device that is missing, already primary or OneAuth v1 cannot be promoted, and all
			// three cases get the same INVALID_DEVICE error.
			if (userDevice == null || userDevice.getIsPrimary() || UserDeviceUtil.isOneAuthV1(userDevice)) {
				ICRESTException ex = new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
				.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_DEVICE.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_DEVICE.getMessage());
				// Only the not-found case carries a localized message.
				if (userDevice == null) {
					 ex.addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.INVALID.DEVICE"));
				}
				throw ex;
			}
			UserDevice currentUserDevice = (UserDevice) ThreadLocalObjects.getThreadLocal("CURRENT_USER_DEVICE");
			UserDevice primaryDevice;
			// A non-primary caller may only promote itself, so the target's device token must
			// equal its own, and the primary to replace is looked up with the IS_PRIMARY criteria.
			// A primary caller can promote any other eligible device, and is itself the device
			// replaced.
			if (!currentUserDevice.getIsPrimary()) {
				if (!userDevice.getDeviceToken().equals(currentUserDevice.getDeviceToken())) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
					.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_DEVICE.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_DEVICE.getMessage());
				}
				primaryDevice = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid())
				.getQueryString()
				.setCriteria(new Criteria(RESOURCE.USERDEVICE.IS_PRIMARY, true))
				.build().GET();
			}
			else {
				primaryDevice = currentUserDevice;
			}
			int primaryModePref;
			int bioType;
			int mode;
			// For a v1 primary, preference and biometric type come from its setup mode as a
			// two-element array (index 0 preference, index 1 bio type), and the mode is fixed to
			// mfa.
			if (UserDeviceUtil.isOneAuthV1(primaryDevice)) {
				int[] v2MFAPreference = UserDeviceUtil.getV2MFAPreference(primaryDevice.getSetupMode());
				primaryModePref = v2MFAPreference[0];
				bioType = v2MFAPreference[1];
				mode = DeviceAuthMode.mfa.getIntValue();
			}
			else {
				primaryModePref = primaryDevice.getPrefOption();
				bioType = primaryDevice.getBioType();
				mode = primaryDevice.getMode();
			}
			// The target must match the primary on mode, preference option and biometric type. Bio
			// types are compared after mapping through BioType.getBioType, so two raw values that
			// map to the same BioType count as equal.
			if (userDevice == null || mode != userDevice.getMode() || primaryModePref != userDevice.getPrefOption() || !BioType.getBioType(bioType).equals(BioType.getBioType(userDevice.getBioType()))) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
				.setCustomErrorCode(IAMStatusCode.StatusCode.MFA_MODE_MISSMATCH.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.MFA_MODE_MISSMATCH.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.INVALID.SECONDARY.MODE"));
			}
			// The promoted device inherits the primary's setup mode, and the attribute on the PUT
			// asks the store to skip its mobile auth check for this write.
			UserDevice ud = UserDevice.newBuilder().setIsPrimary(true).setSetupMode(primaryDevice.getSetupMode()).build();
			Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(), AccountsUtil.computeAutoPermaLink(resourceId)).addAttribute("exclude.mobile.auth.check", "true").PUT(ud);
			// The preference is updated from the old primary's record with the bio type resolved
			// above, so a v1 primary passes its derived value.
			UserDeviceUtil.updateUserPreference(primaryDevice, bioType);
			// The old primary is demoted only after the target is promoted, and it is addressed by
			// its own permalink field.
			ud = UserDevice.newBuilder().setIsPrimary(false).build();
			Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(), primaryDevice.getDeviceTokenApl()).PUT(ud);
			restURI.getRESTRepresentation()
			.addCustomProperty("code", IAMStatusCode.StatusCode.DEVICE_PRIMARY_CHANGE_SUCCESS.getCode())
			.setMessage(IAMStatusCode.StatusCode.DEVICE_PRIMARY_CHANGE_SUCCESS.getMessage())
			.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.SUCCESS.CHANGE.PRIMARY"));
			return new WriteResourceObject(restURI);
		} catch (Exception e) {
			// Every exception, including the ICRESTExceptions thrown above, is logged and passed
			// through Util.getICRESTException before it reaches the caller.
			LOGGER.log(Level.SEVERE, "Exception when changing primary/secondary sync user device : ", e);
			throw Util.getICRESTException(e);
		}
	}
}
