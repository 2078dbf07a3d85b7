/*
 * Collects, for one user and one HTTP request, the sign-in and multi-factor options that can be
 * offered. It reads stored records (SAML and JWT setups, passkeys, devices, password, federated
 * identities, mobiles, emails, secret keys, hardware keys and recovery codes) and hands each one
 * it finds to an AuthModesManager. initPrimaryModes serialises the primary options to JSON, while
 * initMFAModes and initAMFAModes return the manager itself. Each instance holds the user, the
 * request, optional SignInParams and a reauth flag, which the constructors set and the methods
 * read. getPreference supplies the stored default choice that seeds each manager. When the
 * enforced modes include that choice, initMFAModes first tries loadEnforcedData and falls back to
 * the full list only if it returns false.
 */
package com.zoho.accounts.internal.signin;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.internal.PhoneUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.IdentityProvider;
import com.zoho.accounts.AccountsConstants.MFAPreference;
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.MFAPolicy;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml;
import com.zoho.accounts.AccountsProto.Account.User.OneAuthPreference;
import com.zoho.accounts.AccountsProto.Account.User.OpenId;
import com.zoho.accounts.AccountsProto.Account.User.Password;
import com.zoho.accounts.AccountsProto.Account.User.SigninPreference;
import com.zoho.accounts.AccountsProto.Account.User.UserDevice;
import com.zoho.accounts.AccountsProto.Account.User.UserMobile;
import com.zoho.accounts.AccountsProto.Account.User.UserSecretKey;
import com.zoho.accounts.AccountsProto.Account.User.YubikeyRegistrationData;
import com.zoho.accounts.internal.recovery.RecoveryModes;
import com.zoho.accounts.internal.signin.jwt.JWTUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.AuthType;
import com.zoho.accounts.internal.util.AccountsInternalConst.UserMobileMode;
import com.zoho.accounts.internal.util.UserDeviceUtil;
import com.zoho.accounts.internal.webauthn.WebauthnConst;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class SignInModes {

    private static final Logger LOGGER = Logger.getLogger(SignInModes.class.getName());

    private User         user         = null;
    private HttpServletRequest request = null;
    /**
     * May be null, since two constructors pass null; initMFAModes and loadEnforcedData then use no
     * primary mode and skip the pass phrase step.
     */
    private SignInParams     sp  = null;
    /**
     * Read only by initPrimaryModes, which passes it on to the AuthModesManager it builds.
     */
    private boolean isReauth = false;
    /**
     * Same as the three-argument constructor with no SignInParams; isReauth stays false.
     */
    public SignInModes(User user, HttpServletRequest request){
        this(user, request, null);
        
    }

    public SignInModes(User user, HttpServletRequest request, SignInParams sp){
        this.user = user;
        this.request = request;
        this.sp = sp;
    }

    /**
     * Leaves sp null, so MFA lookups made through this instance never add the OneAuth pass phrase.
     */
    public SignInModes(User user, HttpServletRequest request, boolean isReauth){
        this(user, request, null);
        this.isReauth = isReauth;
    }

    /**
     * Adds primary options in a fixed order. It returns early after SAML or JWT when those
     * providers do not also permit ZOHO sign-in, so every later mode is left out. loginId goes to
     * the manager and, when it is a valid email, decides which email is offered.
     */
    public JSONObject initPrimaryModes(String loginId)
    throws ResourceException {
        int defaultPref = getPreference(AuthType.primary);
        AuthModesManager modesManager = new AuthModesManager(user, AuthType.primary, defaultPref, request, loginId, isReauth);
        List<Saml> samlList = Util.getAllSAMLAuth(user);
        // The attribute is turned to text before parsing, so a missing attribute reaches
        // IAMUtil.getInt as the string "null".
        int samlAllowedType = IAMUtil.getInt(String.valueOf(request.getAttribute("samluser.allowed.authtypes")));
        if (samlList != null && !samlList.isEmpty()) {
            // Other modes stay open if the user is an org super admin whose org owns the SAML
            // setup, or if the allowed types include ZOHO sign-in. Only the first SAML entry's
            // parent org is compared.
            boolean isOtherModeAllowed = (user.isOrgSuperAdmin() && samlList.get(0).getParent().getZaid().equals(user.getZaid())) || Util.isAllowed(samlAllowedType, IdentityProvider.SignInType.ZOHO);
            modesManager.addSAML(samlList);
            if(!isOtherModeAllowed) {
            	return modesManager.toJsonString();
            }
        }
        // Stays -1 when no JWT domain applies; the federated check below reads -1 as no JWT
        // restriction.
        int jwtallowedType = -1;
        JWTConfiguration jwt = null;
        if((jwt = JWTUtil.getHighPriorityJWTAuthDomain(user)) != null) {
        	modesManager.addJWT(jwt);
        	jwtallowedType = IAMUtil.getInt(String.valueOf(request.getAttribute("jwtuser.allowed.authtypes")));
        	// Super admins always continue. Other users get back only the SAML options (if any)
        	// and the JWT option unless ZOHO sign-in is allowed.
        	if(user.isOrgSuperAdmin() || Util.isAllowed(jwtallowedType, IdentityProvider.SignInType.ZOHO)) {
        		//no need to return yet.
			}else {
				return modesManager.toJsonString();
			}
        }
        // getAllowedMFAModes filters this candidate list. Passkey is a candidate only when the
        // feature flag is on, so isPassKeyAllowed is false otherwise.
        List<MFAPreference> list = new ArrayList<MFAPreference>();
        if(com.zoho.accounts.internal.util.Util.isPassKeyFeatureEnabled()){
            list.add(MFAPreference.PASSKEY);
        }
        list.add(MFAPreference.MYZOHO_APP);
        list.add(MFAPreference.MYZOHO_BIOMETRIC);
        List<MFAPreference> allowedList = com.zoho.accounts.internal.util.Util.getAllowedMFAModes(user, list);
        boolean isPassKeyAllowed = allowedList != null && allowedList.contains(MFAPreference.PASSKEY);
        if(isPassKeyAllowed){
            // Fetches only the passkey-type registration; yubikey-type records are loaded
            // separately in initMFAModes.
            YubikeyRegistrationData yrd = Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.YUBIKEYREGISTRATIONDATA.KEY_TYPE, WebauthnConst.AuthenticatorKeyType.passkey.getIntValue())).build().GET();
            if(yrd != null){
                modesManager.addPasskey(yrd);
            }
        }

        boolean isMyZohoAllowed = allowedList != null && (allowedList.contains(MFAPreference.MYZOHO_APP) || allowedList.contains(MFAPreference.MYZOHO_BIOMETRIC));
        if(isMyZohoAllowed) {
            // Devices become a primary option only when all of these hold: the default preference
            // is device, two-factor is on, and any org MFA policy allows passwordless sign-in.
            // Non-org users get a null policy and pass that last check.
            if(defaultPref == AccountsInternalConst.SigninPreference.device.getIntValue()) {
                if (user.getUserPreference() != null && user.getUserPreference().isTFAEnabled()) {
                    MFAPolicy policy = user.isOrgUser() ? Util.getUserAuthDomainMFAPolicy(user) : null;
                    if (policy == null || policy.getIsPasswordLessEnabled()) {
                        UserDevice[] devices = getMZADevicesData(user);
                        if (devices != null) {
                            modesManager.addMZADevices(devices);
                        }
                    }
                }
            }
        }
        Password p = (Password) RestProtoUtil.GET(Accounts.getPasswordURI(user.getZaid(), user.getZuid()));
        if (p != null) {
            modesManager.addPassword(p);
        }
        // Federated identities are offered in three cases: SAML allows federated sign-in, JWT
        // allows it, or neither provider set a restriction (both -1) and the user's own allowed
        // auth types permit it. The criteria leaves out records whose IDP is ZOHO.
        if(Util.isAllowed(samlAllowedType, IdentityProvider.SignInType.FEDERATED_SIGNIN) || Util.isAllowed(jwtallowedType, IdentityProvider.SignInType.FEDERATED_SIGNIN) || ((samlAllowedType == -1 && jwtallowedType == -1) && Util.isAllowedAuthType(user, IdentityProvider.SignInType.FEDERATED_SIGNIN, false))){
            OpenId[] openID = RestProtoUtil.GETS(Accounts.getOpenIdURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.OPENID.IDP, Criteria.Comparator.NOT_EQUALS, IdentityProvider.ZOHO.dbValue())).build());
            if(openID != null){
                modesManager.addFederated(openID);
            }
        }
        // A confirmed mobile login name is offered only when its stored mobile record is in
        // recovery-number mode. If any of these checks fails, the else branch applies, where a
        // configuration flag (default "false") allows the recovery number to be offered instead.
        UserEmail mobileScreenName = user.getMobileScreenName();
        UserMobile m = null;
        if (mobileScreenName != null && mobileScreenName.isMobileLoginNameConfirmed()
                && (m = (UserMobile) RestProtoUtil.GET(Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), new UserPhone(mobileScreenName.getEmailId()).getPhoneNumber()))) != null
                && m.getMode() == UserMobileMode.RECOVERY_NUMBER.getValue()) {
            modesManager.addMobile(new UserMobile[] {m });
        } else if(Boolean.parseBoolean(AccountsConfiguration.getConfiguration("enable.recovery.number.signin", "false"))) {
            m = PhoneUtil.getUserRecoveryNumber(user);
            if(m != null) {
                modesManager.addMobile(new UserMobile[] {m });
            }
        }
        // Uses the typed login ID when it is an email, otherwise the contact email; only a
        // confirmed address is offered at this point.
        String email = IAMUtil.isValidEmailId(loginId) ? loginId : user.getContactEmail();
        if(email != null) {
            UserEmail ue = user.getEmail(email);
            if(ue != null && ue.isConfirmed()) {
                modesManager.addEmail(new UserEmail[] {ue});
            }
        }
        // Fallback for when nothing else was added and unconfirmed modes are allowed. An
        // unconfirmed mobile login name wins, and the email is then not offered even if the mobile
        // record is missing; otherwise the email is offered even if unconfirmed. isModePresent
        // reflects earlier adds, so this step must stay last.
        if(!modesManager.isModePresent && DataHandler.getInstance().isUnconfirmedSigninModeAllowed()) {
            if(mobileScreenName != null && !mobileScreenName.isMobileLoginNameConfirmed()) {
                m = (UserMobile) RestProtoUtil.GET(Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), new UserPhone(mobileScreenName.getEmailId()).getPhoneNumber()));
                if (m != null) {
                    modesManager.addMobile(new UserMobile[] {m });
                }
            }else if(email != null) {
                UserEmail ue = user.getEmail(email);
                if(ue != null ) {
                    modesManager.addEmail(new UserEmail[] {ue});
                }
            }
        }
        return modesManager.toJsonString();
    }

    /**
     * Builds a manager without a preference from emails, recovery mobiles, recovery devices and
     * recovery codes. Confirmed emails are used when any exist, otherwise unconfirmed ones, and
     * both pass through orderMailIds for filtering and the cap of three.
     */
    public AuthModesManager initAMFAModes()
                    throws ResourceException {
        AuthModesManager modes = new AuthModesManager(user, request);

        List<UserEmail> emails = user.getConfirmedEmailIds();
        if(emails != null && emails.size() > 0) {
            List<UserEmail> remails = orderMailIds(emails);
            modes.addEmail(remails.toArray(new UserEmail[remails.size()]));
        }else {
        	List<UserEmail> unconfEmails = user.getUnConfirmedEmailIds();
        	if(unconfEmails!=null && unconfEmails.size()>0) {
        		List<UserEmail> remails = orderMailIds(unconfEmails);
                modes.addEmail(remails.toArray(new UserEmail[remails.size()]));
        	}
        }

        // Unverified numbers are tried only when the verified lookup returns null. An empty array
        // skips that fallback and is then dropped by the length check.
        UserMobile[] mobiles = PhoneUtil.getUserRecoveryNumbers(user);
        if(mobiles == null) {
            mobiles = PhoneUtil.getUnverifiedUserRecoveryNumbers(user);
        }
        if (mobiles != null && mobiles.length != 0) {
            modes.addMobile(mobiles);
        }
        UserDevice[] devices =RecoveryModes.getOneAuthRecoveryDevicesData(user);
        if(devices != null) {
            modes.addMZADevices(devices);
        }
        if(CSPersistenceAPIImpl.isRecoveryCodeExist(user)){
            modes.addRecoveryCodes();
        }
        return modes;
    }

    /**
     * If the user's MFA preference appears in enforcedModes and loadEnforcedData finds data, only
     * the enforced modes are returned; otherwise every configured second factor is loaded. The int
     * preference is compared as text: preference 3 matches the list ["3"] but not ["4"].
     */
    public AuthModesManager initMFAModes(List<String> enforcedModes)
                    throws ResourceException {
        // No SignInParams means no primary mode is passed to the manager.
        SignInPrimaryModes primaryModes = sp != null ? sp.getPrimarySignInMode() : null;
        AuthModesManager modesManager = new AuthModesManager(user, AuthType.mfa, getPreference(AuthType.mfa), request, primaryModes);
        if(enforcedModes != null && enforcedModes.contains(getPreference(AuthType.mfa)+"")) {
            if(loadEnforcedData(modesManager, enforcedModes)) {
                return modesManager;
            }
        }
       
        UserDevice[] devices = getMZADevicesData(user);
        if(devices != null) {
            modesManager.addMZADevices(devices);
        }
        devices = getOneAuthDevicesData(user);
        if(devices != null) {
            modesManager.addOADevices(devices);
        }
        // Only a verified key of the plain TOTP type counts here; OneAuth-type keys are checked in
        // getOneAuthDevicesData.
        UserSecretKey usk = (UserSecretKey) RestProtoUtil.GET(Accounts.getUserSecretKeyURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSECRETKEY.KEY_TYPE, AccountsInternalConst.TotpType.totp.getIntValue()).and(new Criteria(Accounts.RESOURCE.USERSECRETKEY.IS_VERIFIED, true))).build());
        if(usk != null) {

            modesManager.addTOTP(usk);
        }
        UserMobile[] mobiles = PhoneUtil.getUserTFANumbers(user);
        if(mobiles != null) {
            modesManager.addMobile(mobiles);
        }
        YubikeyRegistrationData yrd = Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.YUBIKEYREGISTRATIONDATA.KEY_TYPE, WebauthnConst.AuthenticatorKeyType.yubikey.getIntValue())).build().GET();
        if(yrd != null){
            modesManager.addYubikey(yrd);
        }
        // The configuration value must equal the exact lowercase "true", and the user must also
        // carry the IAM_EXO_PROPERTY property.
        if(("true").equals(AccountsConfiguration.getConfiguration("exostar.enabled","false"))) {
			if(user.getProperties()!=null && user.getProperties().containsKey("IAM_EXO_PROPERTY")) {
				modesManager.addExoStar();
			}
		}
        if(CSPersistenceAPIImpl.isRecoveryCodeExist(user, true)){
            modesManager.addRecoveryCodes();
        }
        // The pass phrase is added only for a OneAuth request with a stored phrase that
        // IAMUtil.isValid accepts.
        if(sp != null && sp.isOneAuthRequest()){
            OneAuthPreference preference = (OneAuthPreference) RestProtoUtil.GET(Accounts.getOneAuthPreferenceURI(user.getZaid(), user.getZuid()));
            if(preference != null && IAMUtil.isValid(preference.getPassPhrase())){
                modesManager.addPassPharse(preference);
            }
        }
        return modesManager;
    }

    /**
     * Loads only the modes named in enforcedModes and marks each loaded one through
     * addEnforcedModes. Returns true only if a device, TOTP, SMS, hardware key or ExoStar mode had
     * data. Recovery codes and the pass phrase are recorded as enforced recovery modes but never
     * make the result true, so a user with only those gets false.
     */
    public boolean loadEnforcedData(AuthModesManager modesManager, List<String> enforcedModes) throws ResourceException {
        if (enforcedModes != null) {
            List<Integer> enforcedOAModes = new ArrayList<>();
            List<Integer> enforcedMZAModes = new ArrayList<>();
            for (String enforcedMode : enforcedModes) {
                // Each entry is parsed and sorted into the MyZoho-app or OneAuth-app group; any
                // other mode is matched below by comparing strings with its dbValue.
                int mode = IAMUtil.getInt(enforcedMode);
                if(AccountsConstants.MFAPreference.isMyzohoAppMode(mode)) {
                    enforcedMZAModes.add(mode);
                }
                else if(AccountsConstants.MFAPreference.isOneAuthAppMode(mode)) {
                    enforcedOAModes.add(mode);
                }
            }
            boolean enforcedDataExist = false;
            UserDevice[] devices = null;
            if (enforcedMZAModes.size() > 0) {
                devices = getEnforcedMZADevices(user, enforcedMZAModes, modesManager);
                if (devices != null) {
                    modesManager.addMZADevices(devices);
                    enforcedDataExist = true;
                }
            }
            if (enforcedOAModes.size() > 0) {
                devices = getEnforcedOneAuthDevicesData(user, enforcedOAModes, modesManager);
                if (devices != null) {
                    modesManager.addOADevices(devices);
                    enforcedDataExist = true;
                }
            }
            // Each check below needs both the mode in the list and stored data; a listed mode
            // without data adds nothing and leaves the result unchanged.
            if (enforcedModes.contains(String.valueOf(AccountsConstants.MFAPreference.TOTP.dbValue()))) {
                UserSecretKey usk = (UserSecretKey) RestProtoUtil.GET(Accounts.getUserSecretKeyURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSECRETKEY.KEY_TYPE, AccountsInternalConst.TotpType.totp.getIntValue()).and(new Criteria(Accounts.RESOURCE.USERSECRETKEY.IS_VERIFIED, true))).build());
                if (usk != null) {
                    modesManager.addTOTP(usk);
                    modesManager.addEnforcedModes(AccountsConstants.MFAPreference.TOTP.dbValue());
                    enforcedDataExist = true;
                }
            }
            if (enforcedModes.contains(String.valueOf(AccountsConstants.MFAPreference.SMS.dbValue()))) {
                UserMobile[] mobiles = PhoneUtil.getUserTFANumbers(user);
                if (mobiles != null) {
                    modesManager.addMobile(mobiles);
                    modesManager.addEnforcedModes(AccountsConstants.MFAPreference.SMS.dbValue());
                    enforcedDataExist = true;
                }
            }
            if (enforcedModes.contains(String.valueOf(AccountsConstants.MFAPreference.HARDWARE_KEY.dbValue()))) {
                YubikeyRegistrationData yrd = Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.YUBIKEYREGISTRATIONDATA.KEY_TYPE, WebauthnConst.AuthenticatorKeyType.yubikey.getIntValue())).build().GET();
                if (yrd != null) {
                    enforcedDataExist = true;
                    modesManager.addYubikey(yrd);
                    modesManager.addEnforcedModes(AccountsConstants.MFAPreference.HARDWARE_KEY.dbValue());
                }
            }
            if (("true").equals(AccountsConfiguration.getConfiguration("exostar.enabled", "false"))) {
                if (enforcedModes.contains(String.valueOf(AccountsConstants.MFAPreference.EXO_STAR.dbValue())) && user.getProperties() != null && user.getProperties().containsKey("IAM_EXO_PROPERTY")) {
                    enforcedDataExist = true;
                    modesManager.addExoStar();
                    modesManager.addEnforcedModes(AccountsConstants.MFAPreference.EXO_STAR.dbValue());
                }
            }
            // Added whenever recovery codes exist, whether or not RECOVERY_CODE is in
            // enforcedModes.
            if (CSPersistenceAPIImpl.isRecoveryCodeExist(user, true)) {
                modesManager.addRecoveryCodes();
                modesManager.addEnforcedRecoveryModes(MFAPreference.RECOVERY_CODE.dbValue());
            }
            if (sp != null && sp.isOneAuthRequest()) {
                OneAuthPreference preference = (OneAuthPreference) RestProtoUtil.GET(Accounts.getOneAuthPreferenceURI(user.getZaid(), user.getZuid()));
                if (preference != null && IAMUtil.isValid(preference.getPassPhrase())) {
                    modesManager.addPassPharse(preference);
                    modesManager.addEnforcedRecoveryModes(MFAPreference.PASS_PHRASE.dbValue());
                }
            }
            if (enforcedDataExist) {
                return true;
            }
        }
        return false;
    }

    
    /**
     * Logs a ResourceException at WARNING and returns null, so callers treat a lookup failure like
     * having no devices.
     */
    public UserDevice[] getMZADevicesData(User user){
        try {
            return UserDeviceUtil.getMFAUserDevice(user);
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception while getting Devices data",e);
        }
        return null;
    }
    /**
     * Picks each device by its bio type: biometric devices when MYZOHO_BIOMETRIC is enforced, all
     * others when MYZOHO_APP is. addEnforcedModes is called for each matching device. Returns null
     * when nothing matches or on failure.
     */
    public UserDevice[] getEnforcedMZADevices(User user, List<Integer> enforcedMZAModes, AuthModesManager modesManager){
        try {
            UserDevice[] devices = UserDeviceUtil.getMFAUserDevice(user);
            if(devices == null) return null;
            List<UserDevice> mzaDevices = new ArrayList<>();
            boolean isBioMetricEnforced = enforcedMZAModes.contains(MFAPreference.MYZOHO_BIOMETRIC.dbValue());
            boolean isDeviceEnforced = enforcedMZAModes.contains(MFAPreference.MYZOHO_APP.dbValue());
            for(UserDevice device:devices) {
                if(isBioMetricEnforced && AccountsInternalConst.BioType.isBio(device.getBioType())) {
                    modesManager.addEnforcedModes(AccountsConstants.MFAPreference.MYZOHO_BIOMETRIC.dbValue());
                    mzaDevices.add(device);
                }else if(isDeviceEnforced && !AccountsInternalConst.BioType.isBio(device.getBioType())) {
                    modesManager.addEnforcedModes(AccountsConstants.MFAPreference.MYZOHO_APP.dbValue());
                    mzaDevices.add(device);
                }
            }
            return mzaDevices.size() > 0 ? mzaDevices.toArray(new UserDevice[mzaDevices.size()]) : null;
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception while getting MZA Devices data",e);
        }
        return null;
    }

    /**
     * Fetches verified devices whose app version is null or "1.0". It then drops devices whose
     * setup mode is not a OneAuth app mode, and also drops ONEAUTH_TOTP devices when the user has
     * no verified OneAuth-type secret key. Returns null when none remain or a lookup fails.
     */
    public UserDevice[] getOneAuthDevicesData(User user){
        try {
            List<String> appVersion = new ArrayList<String>();
            appVersion.add(null);
            appVersion.add("1.0");
            Criteria c = new Criteria(Accounts.RESOURCE.USERDEVICE.APP_VERSION, Criteria.Comparator.IN, appVersion).and(Accounts.RESOURCE.USERDEVICE.IS_VERIFIED, true);
            UserDevice[] oneAuthDevices = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(c).build().GETS();
            if(oneAuthDevices == null) return null;
            // The loop walks the original array while removing from this separate LinkedList copy,
            // so the list being changed is never the one being iterated.
            List<UserDevice> oaDevices = new LinkedList<UserDevice>(Arrays.asList(oneAuthDevices));
            for(UserDevice device : oneAuthDevices) {
                if(!AccountsConstants.MFAPreference.isOneAuthAppMode(device.getSetupMode())) {
                    oaDevices.remove(device);
                }else if(AccountsConstants.MFAPreference.ONEAUTH_TOTP.dbValue() == device.getSetupMode()) {
                    // The same key query runs again for every ONEAUTH_TOTP device in the array.
                    UserSecretKey usk = (UserSecretKey) RestProtoUtil.GET(Accounts.getUserSecretKeyURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSECRETKEY.IS_VERIFIED, true).and(Accounts.RESOURCE.USERSECRETKEY.KEY_TYPE, AccountsInternalConst.TotpType.oneauth.getIntValue())).build());
                    if(usk == null) {
                        oaDevices.remove(device);
                    }
                }
            }
            return oaDevices.size() > 0 ? oaDevices.toArray(new UserDevice[oaDevices.size()]) : null;
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception while getting One Auth Devices data",e);
        }
        return null;
    }

    /**
     * Keeps only devices whose setup mode is both listed in enforcedOAModes and a OneAuth app
     * mode, and records each kept device's mode as enforced. A ONEAUTH_TOTP device with no
     * verified OneAuth key is skipped before it is recorded.
     */
    public UserDevice[] getEnforcedOneAuthDevicesData(User user, List<Integer> enforcedOAModes, AuthModesManager modesManager){
        try {
            List<String> appVersion = new ArrayList<String>();
            appVersion.add(null);
            appVersion.add("1.0");
            Criteria c = new Criteria(Accounts.RESOURCE.USERDEVICE.APP_VERSION, Criteria.Comparator.IN, appVersion).and(Accounts.RESOURCE.USERDEVICE.IS_VERIFIED, true);
            UserDevice[] oneAuthDevices = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(c).build().GETS();
            if(oneAuthDevices == null) return null;
            List<UserDevice> oaDevices = new ArrayList<UserDevice>();
            for(UserDevice device : oneAuthDevices) {
                if(enforcedOAModes.contains(device.getSetupMode()) && AccountsConstants.MFAPreference.isOneAuthAppMode(device.getSetupMode())) {
                    if(AccountsConstants.MFAPreference.ONEAUTH_TOTP.dbValue() == device.getSetupMode()) {
                        UserSecretKey usk = (UserSecretKey) RestProtoUtil.GET(Accounts.getUserSecretKeyURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSECRETKEY.IS_VERIFIED, true).and(Accounts.RESOURCE.USERSECRETKEY.KEY_TYPE, AccountsInternalConst.TotpType.oneauth.getIntValue())).build());
                        if(usk == null) {
                            continue;
                        }
                    }
                    modesManager.addEnforcedModes(device.getSetupMode());
                    oaDevices.add(device);
                }
            }
            return oaDevices.size() > 0 ? oaDevices.toArray(new UserDevice[oaDevices.size()]) : null;
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception while getting One Auth Devices data",e);
        }
        return null;
    }
    

    /**
     * Skips Zoho addresses, addresses hosted in mail, and blocked-domain addresses whose local
     * part equals the user's Zoho ID. Primary emails go to the front and at most three are kept.
     * Example: [a, b(primary), c, d] orders to [b, a, c, d] and returns [b, a, c].
     */
    public List<UserEmail> orderMailIds(List<UserEmail> emails) {
        List<UserEmail> remails = new ArrayList<UserEmail>();
        for (UserEmail email : emails){
            if((IAMUtil.isEmailHavingBlockedEmailDomain(email.getEmailId()) && email.getEmailId().split("@")[0].equalsIgnoreCase(user.getZohoID())) || email.isZohoEmail() || CSPersistenceAPIImpl.isEmailHostedInMail(email.getEmailId()))
                continue;
            if(email.isPrimary()) {
                remails.add(0, email);
            }else {
                remails.add(email);
            }
        }
        // The result is a subList view of the new local list, not a separate copy.
        if(remails.size() > 3){
            return remails.subList(0, 3);
        }
        return remails;
    }

    /**
     * For the primary type, reads the default from the stored sign-in preference; for any other
     * type, reads the user's TFA preference option. Returns -1 when the record is missing or the
     * lookup throws, and logs the exception at WARNING.
     */
    public int getPreference(AuthType type){
        try{
            if(AuthType.primary == type){
                SigninPreference signinPref = Accounts.getSigninPreferenceURI(user.getZaid(), user.getZuid()).GET();
                return signinPref != null ? signinPref.getDefaultPreference() : -1;
            }else{
                UserPreference userpref = user.getUserPreference();
                return userpref == null ? -1 : userpref.getTFAPrefOption();
            }
        }catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception while getting user signin preference",e);
        }
        return -1;
    }
}
