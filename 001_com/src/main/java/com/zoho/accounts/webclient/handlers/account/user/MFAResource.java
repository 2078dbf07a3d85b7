/*
 * Serves REST reads and updates of the signed-in user's multi-factor authentication settings.
 * fetchAll returns the user's MFA details as a single resource object, or fails with a general
 * error. update reads the optional "makeprimary", "mode", "primary" and "activate" fields from the
 * request body. It first changes the preferred mode and primary device, then turns MFA on or off
 * using the mode it just stored or, if none, the stored preference. What changed decides the
 * status code and localized message written to the response, and the finally block clears the
 * current user's cached ticket data whether the update succeeds or fails.
 */
package com.zoho.accounts.webclient.handlers.account.user;

import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.TicketManager;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPreference;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants.MFAPreference;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.internal.signin.factors.DeviceAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.MfaICRESTUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Resource for Enabling or disabling or updating preferred mode of the feature
 * in the current instance.
 */
public class MFAResource extends ICRESTResourceHandler {
    private static final Logger LOGGER = Logger.getLogger(MFAResource.class.getName());

    /**
     * Handles the GET requests for fetching the MFA details of the current user.
     *
     * @return Represents the information of the current instance.
     */
    public List<ResourceObject> fetchAll(ICRESTUri restURI) throws ICRESTException {
        JSONObject mfa = null;
        ArrayList<ResourceObject> mfaList = new ArrayList<ResourceObject>();
        try {
            // Any exception here is logged and turned into a GENERAL_ERROR with a localized
            // message, so the caller never receives a partial list.
            mfa = WebClientUtil.getCurrentUserMfaDetails();
        }
        catch (Exception e) {
            JSONObject errorJson = new JSONObject();
            errorJson.put("exception_occured", true);
            mfaList.add(new DefaultResourceObject(errorJson));
            LOGGER.log(Level.WARNING, "Exception when fetching mfa modes : ", e);
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
                    .setCustomErrorMessage(I18NUtil.getMessage("IAM.ERROR.GENERAL"));
        }

        // On success the list holds exactly one object, the details JSON.
        mfaList.add(new DefaultResourceObject(mfa));

        return mfaList;
    }

	@Override
	public WriteResourceObject update(ICRESTUri uri, String identifier, ResourceObject resourceObject) throws ICRESTException {
		// tfaPrefOption stays -1 unless a new preferred mode is stored, and i18Key stays null
		// unless the activate step runs; the two together decide the outcome further down.
		User user = IAMUtil.getCurrentUser();
		int tfaPrefOption = -1;
		String i18Key = null;
		try
		{
			// An unconfirmed user is rejected before any preference is read or written.
			if(user.isConfirmed() == false)
			{
				throw new ICRESTException(ICRESTErrorCode.INVALID_USER)
				.setCustomErrorCode(StatusCode.USER_NOT_CONFIRMED.getCode())
				.setCustomErrorMessage(StatusCode.USER_NOT_CONFIRMED.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.MFA.ERROR.CONFIRM.ACCOUNT"));
			}
			else if((boolean) resourceObject.has("makeprimary") && (boolean) resourceObject.get("makeprimary"))
			{
				// mode is the integer database value of an MFAPreference, and it is checked
				// against what this user may enable before anything is written.
				int mode = (int) resourceObject.get("mode");
				if(!Util.isUserAllowedForMfa(user, MFAPreference.valueOfInt(mode)))
				{
					throw new ICRESTException(ICRESTErrorCode.INVALID_USER)
					.setCustomErrorCode(StatusCode.USER_NOT_ALLOWED_FOR_MFA.getCode())
					.setCustomErrorMessage(StatusCode.USER_NOT_ALLOWED_FOR_MFA.getMessage() + " : "+ MFAPreference.valueOfInt(mode))
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.MFA.ERROR.USER.CANNOT.ENABLE", MFAPreference.valueOfInt(mode).getDisplayName()));
				}
				// The preference is written only when checkMfaDetails accepts the mode for this
				// user; otherwise tfaPrefOption stays -1 and the activate step falls back to the
				// stored mode.
				if(WebClientUtil.checkMfaDetails(user.getZaid(), user.getZuid(), MFAPreference.valueOfInt(mode)))
				{
					UserPreference upref = user.getUserPreference();
					// Passwordless users on the app mode fall back to password sign-in
					if(upref != null && MFAPreference.isMyzohoAppMode(upref.getTFAPrefOption()) && DeviceAuthFactor.isPasswordlessUser(user)) {
						RestProtoUtil.PUT(Accounts.getSigninPreferenceURI(user.getZaid(), user.getZuid()),
								Account.User.SigninPreference.newBuilder().setDefaultPreference(AccountsInternalConst.SigninPreference.password.getIntValue()).build());
					}
					Account.User.Preference.Builder userpref =  Account.User.Preference.newBuilder().setTfaPrefOption(mode);
					RestProtoUtil.POSTonPUT(Accounts.getPreferenceURI(user.getZaid(), user.getZuid()),userpref.build());
					tfaPrefOption = mode;
				}
				// A primary device is set only for SMS or app modes, and this runs even when the
				// preference write above was skipped.
				if(resourceObject.has("primary") && (mode == MFAPreference.SMS.dbValue() || MFAPreference.isMyzohoAppMode(mode))) {
					MfaICRESTUtil.makePrimary((String) resourceObject.get("primary"), MFAPreference.valueOfInt(mode), user);
				}
			}
			
			// Activation can arrive alone or in the same request as makeprimary, in which case it
			// uses the mode just stored.
			if(resourceObject.has("activate"))
			{
				boolean activateStatus = (boolean) resourceObject.get("activate");
				if(activateStatus == false && !com.adventnet.iam.internal.Util.isUserAllowedToDisableTFA(user))
				{
					throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
					.setCustomErrorCode(StatusCode.USER_NOT_ALLOWED_FOR_DISABLE_MFA.getCode())
					.setCustomErrorMessage(StatusCode.USER_NOT_ALLOWED_FOR_DISABLE_MFA.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.MFA.ERROR.USER.CANNOT.DISABLE"));
				}
				// For example, activate=false gives status 0, sent together with either the newly
				// stored mode or the user's current preference option.
				int tfastatus = activateStatus == false ? 0 : 1;
				if(WebClientUtil.changeMFAPreference(user, tfastatus, (tfaPrefOption != -1 ? tfaPrefOption : user.getUserPreference().getTFAPrefOption())) == false)
				{
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
					.setCustomErrorCode(StatusCode.MFA_UNABLE_TO_CHANGE_STATUS.getCode())
					.setCustomErrorMessage(StatusCode.MFA_UNABLE_TO_CHANGE_STATUS.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.MFA.ERROR.STATUS.UPDATE.FAILURE"));
				}
				i18Key = (activateStatus ? "IAM.MFA.SUCCESS.ENABLED" : "IAM.MFA.SUCCESS.DISABLED");
			}

			StatusCode statusCode = StatusCode.GENERAL_ERROR;
			// Reaching here with neither step having changed anything answers the request with
			// GENERAL_ERROR.
			if(tfaPrefOption == -1 && i18Key == null)
			{
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(statusCode.getCode())
				.setCustomErrorMessage(statusCode.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
			else
			{
				// When both steps ran, activation wins: the response reports MFA_ACTIVATED with
				// the enable or disable message, not the primary-change message.
				if(i18Key != null)
				{
					statusCode = StatusCode.MFA_ACTIVATED;
				}
				else
				{
					i18Key = "IAM.MFA.SUCCESS.PRIMARY.CHANGE";
					statusCode = StatusCode.MFA_PRIMARY_CHANGED;
				}
			}

			uri.getRESTRepresentation()
			.addCustomProperty("code", statusCode.getCode())
			.setMessage(statusCode.getMessage())
			.addCustomProperty("localized_message", I18NUtil.getMessage(i18Key));
			WriteResourceObject wro = new WriteResourceObject(uri);
			// Only a successful enable returns a body, holding the user's session termination
			// tokens; every other outcome returns the bare write object.
			return i18Key == "IAM.MFA.SUCCESS.ENABLED" ? (wro.setResourceObject(new DefaultResourceObject(new JSONObject().put("sess_term_tokens", CSPersistenceAPIImpl.getSessionTerminationTokenList(user))))) : wro;
		}
		catch(Exception e) {
			// Every exception, including the ICRESTExceptions thrown above, is logged with the
			// user's ZUID and passed through Util.getICRESTException.
			LOGGER.log(Level.WARNING, "Error while updating preference for the ZUID {0}", user.getZuid());
			throw Util.getICRESTException(e);
		}
        finally {
            // Runs on success and failure alike, dropping the current user's cached ticket data
            // after each update attempt.
            TicketManager.clearCurrentUserCache();
        }
	}
}
