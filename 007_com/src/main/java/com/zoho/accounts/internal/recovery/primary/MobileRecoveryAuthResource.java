/*
 * Handles primary account recovery by a one-time code sent to a registered mobile number, over the
 * channel held in mode. create checks that the number typed in the body matches the encrypted
 * number in the URI and that org policy allows mobile recovery, then sends the code. update
 * decrypts the same identifier, looks up the number and verifies the code. Both put the encrypted
 * number on the request as "e_mobile" and pass a MobileAuthFactor to RecoveryUtil. For the
 * contactadmin recovery type, a successful verification answers with the organization's admins to
 * contact instead of the usual verifyAndHandle result.
 */
package com.zoho.accounts.internal.recovery.primary;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.recovery.LookupResource;
import com.zoho.accounts.internal.recovery.RecoveryUtil;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.factors.MobileAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobileRecoveryAuthResource extends ICRESTResourceHandler {
	
	private static final Logger LOGGER =Logger.getLogger(MobileRecoveryAuthResource.class.getName());
	/**
	 * Defaults to SMS when the no-argument constructor is used; the value is handed to every
	 * MobileAuthFactor this instance builds.
	 */
	private AccountsConstants.MFAPreference mode = AccountsConstants.MFAPreference.SMS;

	public MobileRecoveryAuthResource() {
	}

	/**
	 * Recovery by a code sent to the mobile through the given channel (SMS, WhatsApp).
	 */
	public MobileRecoveryAuthResource(AccountsConstants.MFAPreference mode) {
		this.mode = mode;
	}
	
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		MobileAuthFactor factor = null;
		try {
			// The number the user typed is required and must match the decrypted identifier
			// exactly, as a plain string comparison with no normalization.
			String enteredMobile = (String) resourceObject.get("mobile");
			if(!IAMUtil.isValid(enteredMobile)) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
				.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.NEW.RECOVERY.ERROR.INVALID.EMOBILE"));
			}
			String encryptedMobile = (String) restURI.getResourceIdentifer();	
			// Unlike update, a decryption failure here is not wrapped, so the raw exception goes
			// to the outer catch and on to handleException.
			String mobileNo = CryptoUtil.EARDecrypt("accounts.ear.secret.label", encryptedMobile, false);
			if(!enteredMobile.equals(mobileNo)) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
				.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_MOBILE.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_MOBILE.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.NEW.RECOVERY.ERROR.MOBILE.NOT.MATCHED"));
			}
			
			User user = (User) ThreadLocalObjects.getThreadLocal("user");
			// Checked only after the number is matched, so a mismatch is reported before a policy
			// restriction.
			if(!IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.ALLOW_RECOVERY_MOBILE_NUMBER.getName())) {
				throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
				.setCustomErrorCode(IAMStatusCode.StatusCode.MOBILE_RESTRICTED_FOR_ACCOUNT_RECOVERY.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.MOBILE_RESTRICTED_FOR_ACCOUNT_RECOVERY.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.POLICY.RESTRICT.MOBILE.RECOVERY"));
			}
			
			// Looked up by the entered number, which at this point equals the decrypted one.
			AccountsProto.Account.User.UserMobile userMobile = Accounts.getUserMobileURI(user.getZaid(), user.getZuid(),enteredMobile).GET();		
			HttpServletRequest request = IAMUtil.getCurrentRequest();		
			// The still-encrypted identifier is kept on the request rather than the plain number.
			request.setAttribute("e_mobile",encryptedMobile);	
			factor = new MobileAuthFactor(resourceObject, userMobile,  user, request, mode);
			
			// The factor built with mode is passed to generateAuthentication along with the
			// OTP-sent status code and message.
			return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(RecoveryUtil.generateAuthentication(AccountsInternalConst.AuthType.primary, factor, restURI, IAMStatusCode.StatusCode.MOBILE_OTP_SENT,I18NUtil.getMessage("IAM.SIGNIN.SUCCESS.OTP.SENT"))));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception while verifying mobile number for recovery.\n",e);
			factor = (factor != null) ? factor : new MobileAuthFactor();
			throw RecoveryUtil.handleException( e, factor, AccountsInternalConst.AuthType.primary, true);
		}
	}
	
	@Override
	public WriteResourceObject update(ICRESTUri restURI, String emobile, ResourceObject resourceObject) throws ICRESTException {
		MobileAuthFactor factor = null;
		try {
			String mobile = null;
			try{
				// A bad identifier becomes an invalid-input error with the invalid-mobile message
				// instead of a generic failure.
				mobile = CryptoUtil.EARDecrypt("accounts.ear.secret.label", emobile, false);
			}catch(Exception e){
				LOGGER.log(Level.WARNING,"Exception while decrypting mobile id",e);
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage()).addCustomData(
						"localized_message", I18NUtil.getMessage("IAM.NEW.RECOVERY.ERROR.INVALID.EMOBILE"));
			}
			
			User user = (User) ThreadLocalObjects.getThreadLocal("user");
			AccountsProto.Account.User.UserMobile userMobile = Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), mobile).GET();
			// A number that decrypts but is not registered to this user gets the same error as one
			// that cannot be decrypted.
			if(userMobile==null){
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage()).addCustomData(
						"localized_message", I18NUtil.getMessage("IAM.NEW.RECOVERY.ERROR.INVALID.EMOBILE"));
			}
			
			HttpServletRequest request = IAMUtil.getCurrentRequest();		
			request.setAttribute("e_mobile",emobile);	
			// The number from the stored record, not the decrypted identifier, is recorded as the
			// recovery mode identifier.
			request.setAttribute("rec.primary.mode.identifier", userMobile.getMobile());
			factor = new MobileAuthFactor(resourceObject, userMobile,  user, request, mode);
			
			// ar_data is fetched here and handed to verifyAndGetResourceObject, which reads its
			// rec_type entry.
			return verifyAndGetResourceObject(user, request, restURI, factor,(HashMap<String, String>) ThreadLocalObjects
					.getThreadLocal("ar_data"));
		}catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception while verifying mobile otp for recovery.\n",e);
			factor = (factor != null) ? factor : new MobileAuthFactor();
			throw RecoveryUtil.handleException( e, factor, AccountsInternalConst.AuthType.primary, false);
		}		
	}
	
	/**
	 * Chooses the response by the recovery type stored in arData. Only contactadmin gets its own
	 * response, and only when verification succeeds; password, resetip and a failed contactadmin
	 * verification all fall through to verifyAndHandle at the end.
	 */
	private static WriteResourceObject verifyAndGetResourceObject(User user, HttpServletRequest request,
			ICRESTUri restURI, MobileAuthFactor factor, HashMap<String, String> arData) throws Exception {
		// rec_type must be the exact name of a RecoveryType constant; otherwise valueOf throws and
		// the exception reaches the caller's catch.
		AccountsInternalConst.RecoveryType rtype = AccountsInternalConst.RecoveryType.valueOf(arData.get("rec_type"));
		IAMStatusCode.StatusCode code = null;
		switch(rtype){
		case contactadmin:
			// A null status code from verifyRecoveryAuthentication means the code was accepted;
			// any other value breaks out to verifyAndHandle.
			if((code = factor.verifyRecoveryAuthentication(AccountsInternalConst.AuthType.primary)) == null) {
				// Marks mobile as the verified recovery mode in arData, then writes the updated
				// map back to the recovery cache keyed by the user's zuid and the thread-local
				// sid.
				arData.put("rec.mode", SigninUtil.toModeofSigninString(null, AccountsConstants.UserOperation.RECOVERY.getValue(),
						AccountsConstants.RecoveryAuditData.MOBILE.getVerifiedMode()));
				RecoveryUtil.updateRecoveryDataCache(user.getZuid(), (String) ThreadLocalObjects.getThreadLocal("sid"), arData);
				JSONObject responseData = new JSONObject();
				JSONArray adminsArray = new JSONArray();
				// Example: with no delegated admins and an org found for the zaid, the list
				// becomes one member holding the org contact's zuid, so the response lists at most
				// that one person.
				List<AccountMember> accMembers = LookupResource.getDelegatedAdmins(user.getZaid(), 1000);
				// No delegated admins: fall back to the organization contact
				if (accMembers == null || accMembers.isEmpty()) {
					accMembers = new ArrayList<>(1);
					Org org = Util.ORGAPI.getOrg(IAMUtil.getLong(user.getZaid()));
					if(org != null){
						AccountMember accMem = new AccountMember();
						accMem.setZUID(org.getOrgContact());
						accMembers.add(accMem);
					}
				}
				// Members whose zuid resolves to no user are skipped, so admins may hold fewer
				// entries than accMembers.
				for(AccountMember accMember: accMembers) {
					User admin = Util.USERAPI.getUserFromZUID(accMember.getZuid());
					if(admin != null) {
						List<UserPhone> userRecoveryNumbers = Util.USERAPI.getUserRecoveryMobileNumbers(admin.getZuid());
						JSONObject jsonObj = new JSONObject();
						jsonObj.put("display_name", admin.getDisplayName());	
						jsonObj.put("email", admin.getVerifiedPrimaryEmail());
						// Only the first recovery number is shown, and the mobile key is left out
						// when the admin has none.
						if(userRecoveryNumbers != null && !userRecoveryNumbers.isEmpty()) {
							jsonObj.put("mobile", userRecoveryNumbers.get(0).getIAMFormatMobile());	
						}											
						adminsArray.put(jsonObj);
					}
				}
				responseData.put("recoverytype", AccountsInternalConst.RecoveryType.contactadmin.name());
				responseData.put("status", "success");
				responseData.put("admins", adminsArray);
				// Audits one primary-auth recovery request with the mobile mode before responding.
				RecoveryUtil.doAudit(AccountsConstants.RecoveryRequestTypes.PRIMARYAUTH.getType(),AccountsConstants.RecoveryAuditData.MOBILE.getMode() , 1);
				return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(responseData));
			}
			break;
		// These types get no special handling here and go straight to verifyAndHandle.
		case password:
		case resetip:
			break;
		default:
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(code.getCode())
			.setCustomErrorMessage(code.getMessage())
			.addCustomData( "localized_message", RecoveryUtil.getI18NKeyForPolicyError( request, code, user, null));
		}
		return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(
				RecoveryUtil.verifyAndHandle(user, AccountsInternalConst.AuthType.primary, factor, request, restURI)));
	}
	
}
