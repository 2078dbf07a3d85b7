/*
 * Builds the authentication modes a user is offered when starting account recovery.
 * initRecoveryPrimaryModes fills one AuthModesManager in a fixed order: OneAuth recovery devices
 * (password recovery only), recovery mobiles, verified org domains, emails, password and passkey.
 * Each source sits in its own try block, so a failure is logged and the later sources still run.
 * The email step reads modes.isModePresent after the earlier steps have run, so moving it changes
 * which emails are offered. initRecoveryMFAModes builds a separate mfa-type manager from OneAuth
 * MFA devices, verified TOTP, TFA numbers and yubikeys, and returns the manager rather than JSON.
 */
package com.zoho.accounts.internal.recovery;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.PhoneUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.signin.AuthModesManager;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.webauthn.WebauthnConst;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * {@code RecoveryModes} class is responsible for handling recovery authentication modes during the recovery process.
 * It provides methods to prepare and return the primary and MFA modes available for a given recovery type.
 *
 * @See DataHandler
 */

public class RecoveryModes {

	private static final Logger LOGGER = Logger.getLogger(RecoveryModes.class.getName());

	/**
	 * Both init methods read these; they are set once in the constructor.
	 */
	private User user = null;
	private HttpServletRequest request;

	public RecoveryModes(User user, HttpServletRequest request) {
		this.user = user;
		this.request = request;
	}

	/**
	 * This method will return all the primary recovery(deafult) mode for the given user while inititaing recovery process.
	 * 
	 * @param username
	 * @param type
	 * @return primary recovery modes
	 */
	public JSONObject initRecoveryPrimaryModes(String username, AccountsInternalConst.RecoveryType type) {
		// Built without an auth type, unlike the MFA manager, and each block below adds to it.
		AuthModesManager modes = new AuthModesManager(user, request);
		try {
			//One auth modes for recovery
			if(AccountsInternalConst.RecoveryType.password == type){
				// Devices are looked up only for password recovery; other recovery types skip
				// OneAuth entirely.
				AccountsProto.Account.User.UserDevice[] oneauthdevices = getOneAuthRecoveryDevicesData(user);
				if(oneauthdevices != null) {
					modes.addMZADevices(oneauthdevices);
				}
			}
		} catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while fetching Oneauth recovery devices", e);
		}

		// org policy
		try {
			if (IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.ALLOW_CONFIGURE_RECOVERY_MOBILE_NUMBER.getName())) {
				AccountsProto.Account.User.UserMobile[] recovery_mobiles = PhoneUtil.getUserRecoveryNumbers(user);
				// The fallback runs only on null. An empty verified array is kept and yields no
				// mobile mode.
				if(recovery_mobiles == null) {
					recovery_mobiles = PhoneUtil.getUnverifiedUserRecoveryNumbers(user);
				}
				if(recovery_mobiles != null) { // To remove probable username from recovery mobile
					// Moves at most one number out of the list and into the manager's username
					// data, so the login number is not offered twice.
					recovery_mobiles = filterUsernameFromRecoveryMobile(recovery_mobiles,username, modes);
				}
				// Nothing is added when no numbers remain after filtering.
				if(recovery_mobiles == null || recovery_mobiles.length == 0) {
		
				} else {
					modes.addMobile(recovery_mobiles);
				}
			}
		} catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while fetching recovery mobile numbers", e);
		}

		// Off unless the configuration key is set to "true".
		if(Boolean.parseBoolean(
				AccountsConfiguration.getConfiguration("enable.recovery.using.domain.verification", "false"))) {
			try{
				// Only org admins outside a client portal get domain verification.
				if(!(DataHandler.getInstance().isClientPortal()) && user.isOrgAdmin()){
					List<OrgDomain> dom = Util.ORGAPI.getAllOrgDomain(user.getZoid());
					if (dom != null) {
						// The loop walks an array copy, so removing unverified domains from dom
						// inside it does not disturb the iteration.
						OrgDomain[] domain = dom.toArray(new OrgDomain[dom.size()]);
						if (domain != null && domain.length > 0) {
							for (OrgDomain i : domain) {
								if (!(i.isVerified())) {
									dom.remove(i);
								}
							}
						}
						if(dom != null && !(dom.isEmpty())) {
							modes.addDomainVerificationMode(dom);
						}
					}
				}
			} catch(Exception e){
				LOGGER.log(Level.SEVERE, "Exception while adding domain verification mode", e);
			}
		}

		try {
			UserEmail[] email = getConfirmedUserEmailsData(user);

			boolean loadUnConfEmails = false;
			if (email != null && email.length > 0) {
				// Decided before filtering: true only when no earlier mode was added and there is
				// at most one confirmed email.
				loadUnConfEmails = !(modes.isModePresent) && email.length <= 1;
				email = filterUsernameFromRecoveryMail(email, username, modes);
				if(loadUnConfEmails) {					//Only when no other mode is present and there is at most one confirmed email
					// If filtering removed the only confirmed email, for example because it equals
					// the username, the username's domain is checked; otherwise the remaining
					// email's domain is. A blocked domain switches to confirmed plus unconfirmed
					// emails.
					loadUnConfEmails = email.length == 0 ? IAMUtil.isEmailHavingBlockedEmailDomain(username) : IAMUtil.isEmailHavingBlockedEmailDomain(email[0].getEmailId());
					email = loadUnConfEmails ? getUserEmailsData(user) : email;
				}
			} else if(!(modes.isModePresent)) {
				email = getUserEmailsData(user);
				loadUnConfEmails = true;
			}

			if (email != null && email.length > 0) {
				// A reloaded list contains the username email again, so it is filtered once more.
				email = loadUnConfEmails ? filterUsernameFromRecoveryMail(email, username, modes) : email;
				if(email.length != 0) {					
					modes.addEmail(email);
				}
			}
		} catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while fetching recovery mails", e);
		}

		try {
			// Both conditions are needed: a sign-in-on-recovery flow and password recovery.
			if(DataHandler.getInstance().isSigninOnRecovery() && AccountsInternalConst.RecoveryType.password == type) {
				modes.addPasswordMode(user);
			}
		} catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while adding password mode", e);
		}
		try {
			// Only passkey-type registrations are fetched; yubikeys are handled in the MFA modes.
			AccountsProto.Account.User.YubikeyRegistrationData passKey = Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid())
																				.getQueryString()
																				.setCriteria(new Criteria(Accounts.RESOURCE.YUBIKEYREGISTRATIONDATA.KEY_TYPE, WebauthnConst.AuthenticatorKeyType.passkey.getIntValue()))
																				.build()
																				.GET();
			if(passKey != null) {
				modes.addPasskey(passKey);
			}
		} catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while adding passkey mode", e);
		}
		try {
			JSONObject primarymodes = modes.toJsonString();
			return primarymodes;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while adding primary recovery modes", e);
		}
		// Reached only when serializing the modes throws.
		return null;
	}

	private static AccountsProto.Account.User.UserMobile[] filterUsernameFromRecoveryMobile(AccountsProto.Account.User.UserMobile[] recovery_mobiles, String username, AuthModesManager modes){
		// A mutable copy is edited while the loop reads the original array, so removal does not
		// affect iteration.
		List<AccountsProto.Account.User.UserMobile> mobiles = new ArrayList<AccountsProto.Account.User.UserMobile>(Arrays.asList(recovery_mobiles));
		for(AccountsProto.Account.User.UserMobile mobile : recovery_mobiles){
			// Matches when the username equals the ISD code, a hyphen and the number joined
			// together. The break means only the first match is removed.
			if(username != null && username.equals(SMSUtil.getISDCode(mobile.getCountryCode()) + "-" +  mobile.getMobile())){
				mobiles.remove(mobile);
				modes.addUserNameData(mobile);
				break;
			}
		} 
		return mobiles.toArray(new AccountsProto.Account.User.UserMobile[mobiles.size()]);
	}

	private static UserEmail[] filterUsernameFromRecoveryMail(UserEmail[] recovery_mail , String username, AuthModesManager modes) {
		List<UserEmail> mails = new ArrayList<UserEmail>(Arrays.asList(recovery_mail));
		for(UserEmail mail : recovery_mail){ // To remove usernamemail from recovery mail
			// A null entry is dropped without stopping the loop; remove(null) deletes the first
			// null in the copy.
			if (mail == null) {
				mails.remove(mail);
			} else if(username != null && username.equalsIgnoreCase(mail.getEmailId())) {
				mails.remove(mail);
				modes.addUserNameData(mail);
				break;
			}
		}
		return mails.toArray(new UserEmail[mails.size()]);
	}

	/**
	 * This method will return all the secondary recovery modes for a given user while inititaing recovery process(MFA modes of user)
	 * 
	 * @param recovery type
	 * @return secondary recovery(mfa) modes
	 */
	public AuthModesManager initRecoveryMFAModes(AccountsInternalConst.RecoveryType type)
	{
		// Typed as mfa and seeded with the user's preferred TFA option.
		AuthModesManager modesManager = new AuthModesManager(user, AccountsInternalConst.AuthType.mfa, user.getUserPreference().getTFAPrefOption(), request);

		try {
			if(AccountsInternalConst.RecoveryType.password == type) {
				// Uses the MFA-mode device query, not the recovery-mode one used for primary
				// modes.
				AccountsProto.Account.User.UserDevice[] devices = getOneAuthDevicesData(user);
				if(devices != null) {
					modesManager.addMZADevices(devices);
				}
			}
		} catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while fetching one auth devices", e);
		}
		try {
			// Only a verified TOTP secret qualifies; an unverified key yields no TOTP mode.
			Criteria criteria = new Criteria(Accounts.RESOURCE.USERSECRETKEY.KEY_TYPE, AccountsInternalConst.TotpType.totp.getIntValue())
										.and(new Criteria(Accounts.RESOURCE.USERSECRETKEY.IS_VERIFIED, true));
			
			AccountsProto.Account.User.UserSecretKey usk = (AccountsProto.Account.User.UserSecretKey) RestProtoUtil.GET(Accounts.getUserSecretKeyURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(criteria).build());
			if(usk != null) {
				modesManager.addTOTP(usk);
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while fetching UserSecretKey", e);
		}	

		try {
			AccountsProto.Account.User.UserMobile[] mobiles = PhoneUtil.getUserTFANumbers(user);
			if(mobiles != null) {
				modesManager.addMobile(mobiles);
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while MFA mobile", e);
		}
		
		try {
			AccountsProto.Account.User.YubikeyRegistrationData yrd = Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid())
																			.getQueryString()
																			.setCriteria(new Criteria(Accounts.RESOURCE.YUBIKEYREGISTRATIONDATA.KEY_TYPE, WebauthnConst.AuthenticatorKeyType.yubikey.getIntValue()))
																			.build()
																			.GET();
			if(yrd != null) {
				modesManager.addYubikey(yrd);
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while fetching yubi key data", e);
		}
		
		return modesManager;
	}

	public AccountsProto.Account.User.UserDevice[] getOneAuthDevicesData(User user) throws ResourceException {
		// Excludes devices whose app version is the literal text "null" or "1.0".
		Criteria myZoho = new Criteria(Accounts.RESOURCE.USERDEVICE.APP_VERSION,Criteria.Comparator.NOT_EQUALS, "null")
							.and(new Criteria(Accounts.RESOURCE.USERDEVICE.APP_VERSION , Criteria.Comparator.NOT_EQUALS, "1.0"));
		// Narrows the filter to devices registered in mfa mode.
		Criteria cri = myZoho.and(Accounts.RESOURCE.USERDEVICE.MODE, AccountsInternalConst.DeviceAuthMode.mfa.getIntValue());
		return Accounts.getUserDeviceURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(cri).build().GETS();
	}

	public static UserEmail[] getUserEmailsData(User user){
		// Unconfirmed emails are appended after the confirmed ones, so confirmed addresses come
		// first in the array.
		ArrayList<UserEmail> email = user.getConfirmedEmailIds();
		email.addAll(user.getUnConfirmedEmailIds());
		return email.toArray(new UserEmail[email.size()]);
	}
	
	public static UserEmail[] getConfirmedUserEmailsData(User user){
		ArrayList<UserEmail> email = user.getConfirmedEmailIds();
		return email.toArray(new UserEmail[email.size()]);
	}	

	public static AccountsProto.Account.User.UserDevice[] getOneAuthRecoveryDevicesData(User user) throws ResourceException {
		// Same app version exclusions as the MFA query, but it accepts devices with no mode set or
		// with recovery mode.
		Criteria criteria = new Criteria(Accounts.RESOURCE.USERDEVICE.APP_VERSION, Criteria.Comparator.NOT_EQUALS, "null")
									.and(new Criteria(Accounts.RESOURCE.USERDEVICE.APP_VERSION, Criteria.Comparator.NOT_EQUALS, "1.0"))
									.and(new Criteria(Accounts.RESOURCE.USERDEVICE.MODE, null)
									.or(Accounts.RESOURCE.USERDEVICE.MODE, AccountsInternalConst.DeviceAuthMode.recovery.getIntValue()));

		return Accounts.getUserDeviceURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(criteria).build().GETS();
	}
}
