package com.zoho.accounts.internal.signin;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.JWTAuthentication;
import com.adventnet.iam.OIDCAuthentication;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.RoutingPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.AuthModes;
import com.zoho.accounts.AccountsConstants.IdentityProvider;
import com.zoho.accounts.AccountsConstants.MFAPreference;
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;
import com.zoho.accounts.AccountsConstants.UserOperation;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml;
import com.zoho.accounts.AccountsProto.Account.User.OneAuthPreference;
import com.zoho.accounts.AccountsProto.Account.User.OpenId;
import com.zoho.accounts.AccountsProto.Account.User.Password;
import com.zoho.accounts.AccountsProto.Account.User.UserDevice;
import com.zoho.accounts.AccountsProto.Account.User.UserMobile;
import com.zoho.accounts.AccountsProto.Account.User.UserMultiDCInfo;
import com.zoho.accounts.AccountsProto.Account.User.UserSecretKey;
import com.zoho.accounts.AccountsProto.Account.User.YubikeyRegistrationData;
import com.zoho.accounts.internal.recovery.RecoveryUtil;
import com.zoho.accounts.internal.signin.factors.AuthFactor;
import com.zoho.accounts.internal.signin.factors.DeviceAuthFactor;
import com.zoho.accounts.internal.signin.factors.DomainAuthFactor;
import com.zoho.accounts.internal.signin.factors.EmailAuthFactor;
import com.zoho.accounts.internal.signin.factors.FederatedAuthFactor;
import com.zoho.accounts.internal.signin.factors.JWTAuthFactor;
import com.zoho.accounts.internal.signin.factors.MobileAppAuthFactor;
import com.zoho.accounts.internal.signin.factors.MobileAuthFactor;
import com.zoho.accounts.internal.signin.factors.MultiDCAuthFactor;
import com.zoho.accounts.internal.signin.factors.OIDCAuthFactor;
import com.zoho.accounts.internal.signin.factors.OneAuthFactor;
import com.zoho.accounts.internal.signin.factors.PassPhraseAuthFactor;
import com.zoho.accounts.internal.signin.factors.PasswordAuthFactor;
import com.zoho.accounts.internal.signin.factors.SamlAuthFactor;
import com.zoho.accounts.internal.signin.factors.TOTPAuthFactor;
import com.zoho.accounts.internal.signin.factors.WebAuthnAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst.AuthType;
import com.zoho.accounts.internal.util.AccountsInternalConst.SigninPreference;
import com.zoho.iam2.rest.RestProtoUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * AuthModesManager class helps to handle various authentication modes supported
 * by IAM. Factors are added through the add methods, for example
 * {@link #addEmail} , {@link #addPassword} , {@link #addSAML} , {@link #addJWT} ,
 * {@link #addMobile} , {@link #addMZADevices} , {@link #addDomainVerificationMode}
 * and {@link #addTOTP}.
 * </p>
 * <p>
 * It is possible to get allowed modes for logging in through
 * {@link #getAllowedModes}. In order to generate the response in JSON format,
 * use {@link #toJsonString()} method.
 * </p>
 * 
 */
public class AuthModesManager{
    
    private static final Logger LOGGER = Logger.getLogger(AuthModesManager.class.getName());
    
    public boolean isFallBackReauthMode() {
		return isFallBackReauthMode;
	}

	public void setIsFallBackReauthMode(boolean isFallBackReauthMode) {
		this.isFallBackReauthMode = isFallBackReauthMode;
	}
	
    public boolean isOneAuthRequest() {
		return isOneAuthRequest;
	}

	public void setOneAuthRequest(boolean isOneAuthRequest) {
		this.isOneAuthRequest = isOneAuthRequest;
	}

	public boolean isSmsAllowed() {
		return isSmsAllowed;
	}

	public void setSmsAllowed(boolean isSmsAllowed) {
		this.isSmsAllowed = isSmsAllowed;
	}
	
	
    /**
	 * @return the isModePresent
	 */
	public boolean isModePresent() {
		return isModePresent;
	}

	/**
	 * @param isModePresent the isModePresent to set
	 */
	public void setModePresent(boolean isModePresent) {
		this.isModePresent = isModePresent;
	}

	public RoutingPolicy getPolicy() {
        return routingPolicy;
    }

    public void setRoutingPolicy(RoutingPolicy routingPolicy) {
        this.routingPolicy = routingPolicy;
    }

    public User getUser() {
        return user;
    }

    public String getLoginId() {
        return loginId;
    }

    public AuthType getAuthType() {
        return type;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public boolean hasAllowedModes() {
        return hasAllowedModes;
    }

    public void setHasAllowedModes(boolean hasAllowedModes) {
        this.hasAllowedModes = hasAllowedModes;
    }

    /**
     * The order of the add calls is the order toJsonString walks modes; putting a key again
     * replaces its value but keeps its first position. Each value's shape must match the casts in
     * toJsonString: arrays for multi-entry modes, a single factor for password, totp, yubikey,
     * passkey and multidc, a JSONObject for lookup_id, null for ldap and exo.
     */
    private LinkedHashMap<AuthModes, Object> modes = new LinkedHashMap<AuthModes, Object>(10);
    private User user = null;
    private AuthType type = AuthType.primary;
    int defaultPref = -1;
    HttpServletRequest request = null;
    String loginId = null;
    SignInPrimaryModes primaryMode = null;
    public UserOperation authType = UserOperation.SIGNIN;

    public boolean isModePresent = false;

    /**
     * Recovery modes never set isModePresent; toJsonString lists them after the sign-in modes.
     */
    private LinkedHashMap<AuthModes, Object> recoveryModes = new LinkedHashMap<AuthModes, Object>(2);

    /**
     * Returns all the modes allowed for the user
     * 
     * @return LinkedHashMap containing the modes allowed currently
     */
    public LinkedHashMap<AuthModes, Object> getModes() {
       // The live map, so changes made by callers show up in toJsonString.
       return modes;
    }

    private List<Integer> enforcedModes = new ArrayList<Integer>();
    private List<Integer> enforcedRecoveryModes = new ArrayList<Integer>();

    private boolean setPassword = false;

    /**
     * Filled once in the static block and shared by all instances.
     */
    private static Map<AuthModes, AuthFactor> authModesMap = null;
    private List<String> allowedList = null;
    private RoutingPolicy routingPolicy = null;
    private List<Integer> fsList = null;
    private boolean hasAllowedModes = false;
    private boolean isSmsAllowed = false;
    private boolean isOneAuthRequest = false;
    private boolean isFallBackReauthMode = false;
    

	static {
        // One shared factor per mode, returned by getFactorForDataFetch to every manager. Modes
        // not put here, such as multidc, domain, mobileapp or ldap, give null. yubikey and passkey
        // each get their own WebAuthnAuthFactor.
        authModesMap = new HashMap<>();
        authModesMap.put(AuthModes.email, new EmailAuthFactor());
        authModesMap.put(AuthModes.otp, new MobileAuthFactor());
        authModesMap.put(AuthModes.totp, new TOTPAuthFactor());
        authModesMap.put(AuthModes.jwt, new JWTAuthFactor());
        authModesMap.put(AuthModes.saml, new SamlAuthFactor());
        authModesMap.put(AuthModes.oidc, new OIDCAuthFactor());
        authModesMap.put(AuthModes.passkey, new WebAuthnAuthFactor());
        authModesMap.put(AuthModes.password, new PasswordAuthFactor());
        authModesMap.put(AuthModes.mzadevice, new DeviceAuthFactor());
        authModesMap.put(AuthModes.federated, new FederatedAuthFactor());
        authModesMap.put(AuthModes.yubikey, new WebAuthnAuthFactor());
        authModesMap.put(AuthModes.oadevice, new OneAuthFactor());
        authModesMap.put(AuthModes.passphrase, new PassPhraseAuthFactor());

    }

    public List<Integer> getFsList() {
        return fsList;
    }

    public void setFsList(List<Integer> fsList) {
        this.fsList = fsList;
    }

    public List<String> getAllowedList() {
        return allowedList;
    }

    public void setAllowedList(List<String> allowedList) {
        this.allowedList = allowedList;
    }

    /**
     * Returns all the Recovery modes for the user
     * 
     * @return LinkedHashMap containing the Recovery modes allowed currently
     */
    public LinkedHashMap<AuthModes, Object> getRecoveryModes() {
        return recoveryModes;
    }

    public void setRecoveryModes(LinkedHashMap<AuthModes, Object> recoveryModes) {
        this.recoveryModes = recoveryModes;
    }

    public static AuthFactor getFactorForDataFetch(AuthModes mode) { 
        return authModesMap.get(mode);
    }

    /**
     * Creates a new AuthModesManager object which can be used to iterate through
     * list of factors and mode specific data.
     * 
     * @param user
     *            User object for which set of authentication modes has to be
     *            generated
     * @param request
     *            HttpRequest object used to encode and format various structures
     */
    public AuthModesManager(User user, HttpServletRequest request) {
        // Leaves type primary, defaultPref -1 and authType SIGNIN.
        this.user = user;
        this.request = request;
    }

    /**
     * Creates a new AuthModesManager object which can be used to iterate through
     * list of factors and mode specific data.
     * 
     * @param user
     *            User object for which set of authentication modes has to be
     *            generated
     * @param type
     *            Authentication type (primary or secondary)
     * @param defaultPref 
     *              Preference set by user.
     * @param request
     *            HttpRequest object used to encode and format various structures
     */
    public AuthModesManager(User user, AuthType type, int defaultPref, HttpServletRequest request) {
        this.user = user;
        this.type = type;
        this.defaultPref = defaultPref;
        this.request = request;
    }

    /**
     * Creates a new AuthModesManager object which can be used to iterate through
     * list of factors and mode specific data.
     * 
     * @param user
     *            User object for which set of authentication modes has to be
     *            generated
     * @param type
     *            Authentication type (primary or secondary). Currently similar
     *            functionalities are available for both primary and secondary
     *            authentication. However, If there are any other specific type of
     *            authentication needs to be added to the system in future
     * @param defaultPref 
     *              Preference set by user.
     * @param request
     *            HttpRequest object used to encode and format various structures
     * @param primayMode
     *            fetches signIn Primary mode of the user through lookup.
     * 
     */
    public AuthModesManager(User user, AuthType type, int defaultPref, HttpServletRequest request, SignInPrimaryModes primayMode) {
        this(user, type, defaultPref, request);
        this.primaryMode = primayMode;
    }

    /**
     * Creates a new AuthModesManager object which can be used to iterate through
     * list of factors and mode specific data.
     * 
     * @param user
     *            User object for which set of authentication modes has to be
     *            generated
     * @param type
     *            Authentication type (primary or secondary). Currently similar
     *            functionalities are available for both primary and secondary
     *            authentication. However, If there are any other specific type of
     *            authentication needs to be added to the system in future
     * @param defaultPref 
     *              Preference set by user.
     * @param request
     *            HttpRequest object used to encode and format various structures
     * @param loginId
     *            LoginID/Primary email id used for identifying User.
     * 
     */
    public AuthModesManager(User user, AuthType type, int defaultPref, HttpServletRequest request, String loginId) {
        this(user, type, defaultPref, request);
        this.loginId = loginId;
    }

    public AuthModesManager(User user, AuthType type, int defaultPref, HttpServletRequest request, String loginID, UserOperation authType) {
        this(user, type, defaultPref, request, loginID);
        this.authType = authType;
    }

    public AuthModesManager(User user, AuthType type, int defaultPref, HttpServletRequest request, UserOperation authType) {
        this(user, type, defaultPref, request);
        this.authType = authType;
    }

    /**
     * Adds multiDC info to factor list
     * 
     * @param multidcInfo
     *            Multi DC info of the user
     * 
     */
    public void addMultiDC(UserMultiDCInfo multidcInfo) throws IAMException {
        if (multidcInfo != null) {
            MultiDCAuthFactor multiDcObj = new MultiDCAuthFactor(multidcInfo, user, request);
            modes.put(AuthModes.multidc, multiDcObj);
            this.isModePresent = true;
        }
    }

    /**
     * Adds SAML form details to factor list
     * 
     * @param samlList
     *            Available list of SAML forms
     * 
     */
    public void addSAML(List<Saml> samlList) {
        // A null list adds nothing; an empty list is still stored with count 0 and sets
        // isModePresent, unlike addOIDC.
        if (samlList != null) {
            SamlAuthFactor[] samlObj = new SamlAuthFactor[samlList.size()];
            int i = 0;
            for (Saml saml : samlList) {
                samlObj[i++] = new SamlAuthFactor(saml, user, loginId, request);
            }
            modes.put(AuthModes.saml, samlObj);
            this.isModePresent = true;
        }
    }

    /**
     * Adds List of JWT Token details to factor list
     * 
     * @param jwtList
     *            List of JWT Token details
     * 
     */
    public void addJWT(List<JWTAuthentication> jwtList) {
        if (jwtList != null) {
            JWTAuthFactor[] jwtObj = new JWTAuthFactor[jwtList.size()];
            int i = 0;
            for (JWTAuthentication jwt : jwtList) {
                jwtObj[i++] = new JWTAuthFactor(jwt, user, request);
            }
            modes.put(AuthModes.jwt, jwtObj);
            this.isModePresent = true;
        }
    }

    /**
     * Adds list of OIDC authentication details to factor list
     * 
     * @param oidcAuthList
     *            List of OIDC authentication details
     * 
     */
    public void addOIDC(List<OIDCAuthentication> oidcAuthList) {
        // Both a null and an empty list add nothing.
        if (oidcAuthList != null && !oidcAuthList.isEmpty()) {
            OIDCAuthFactor[] oidcObj = new OIDCAuthFactor[oidcAuthList.size()];
            int i = 0;
            for (OIDCAuthentication oidcAuth : oidcAuthList) {
                oidcObj[i++] = new OIDCAuthFactor(oidcAuth, request, null);
            }
            modes.put(AuthModes.oidc, oidcObj);
            this.isModePresent = true;
        }
    }

    /**
     * Adds password details
     * 
     * @param password
     *            Password details of the user
     * 
     */
    public void addPassword(Password password) {
        if (password != null) { 
            modes.put(AuthModes.password, new PasswordAuthFactor(password, user, request));
            this.isModePresent = true;
        }

    }

    public void setPasswordAllowed() {
        setPassword = true;
    }

    public boolean isSetPasswordAllowed() {
        return setPassword;
    }

    /**
     * Adds ldap mode to the list
     */
    public void addLDAP() {
        modes.put(AuthModes.ldap, null);
        this.isModePresent = true;
    }

    /**
     * Adds MZA device details to the list
     * 
     * @param userDevices
     *            List of MZA devices of the user
     * 
     */
    public void addMZADevices(UserDevice[] userDevices) {
        if (userDevices != null) {
            DeviceAuthFactor[] deviceObj = new DeviceAuthFactor[userDevices.length];
            int i = 0;
            for (UserDevice device : userDevices) {
                if (device.getIsPrimary()) {
                    // Keeps a primary device at index 0: whatever sat at 0 moves into the current
                    // slot. For [A, B(primary), C] the array goes [A], then [B, A], then [B, A,
                    // C]. With several primaries the last one ends at 0.
                    deviceObj[i++] = deviceObj[0];
                    deviceObj[0] = new DeviceAuthFactor(device, user, request);
                    // isModePresent is set here only when at least one device is primary; a list
                    // of only non-primary devices is still stored under mzadevice.
                    this.isModePresent = true;
                } else {
                    deviceObj[i++] = new DeviceAuthFactor(device, user, request);
                }
            }
            modes.put(AuthModes.mzadevice, deviceObj);
        }

    }

    /**
     * Goes into recoveryModes only and does not set isModePresent.
     */
    public void addPassPharse(OneAuthPreference preference) {
        if (preference != null) {
            PassPhraseAuthFactor authFactor = new PassPhraseAuthFactor(preference, user, request);
            recoveryModes.put(AuthModes.passphrase, authFactor);
        }
    }

    /**
     * Adds email details to the list
     * 
     * @param emails
     *            List of emails of the user
     * 
     */
    public void addEmail(UserEmail[] emails) {
        // emails must not be null; an empty array adds nothing.
        EmailAuthFactor[] objArray = new EmailAuthFactor[emails.length];
        int i = 0;
        for (UserEmail email : emails) {
        	objArray[i++] = new EmailAuthFactor(email.getEmailId(), user, request);
        }
        if (objArray.length > 0) {
            modes.put(AuthModes.email, objArray);
            this.isModePresent = true;
        }
    }

    /**
     * Adds domain verification details to the list
     * 
     * @param domains
     *            List of domains of the organization
     * 
     */
    public void addDomainVerificationMode(List<OrgDomain> domains) throws IAMException {
        // domains must not be null; an empty list adds nothing.
        DomainAuthFactor[] domArr = new DomainAuthFactor[domains.size()];
        int i = 0;

        for (OrgDomain domain : domains) {
            domArr[i++] = new DomainAuthFactor(domain.getDomainName(), user, request, domain.isPrimary());
        }

        if (domArr.length > 0) {
            modes.put(AuthModes.domain, domArr);
            this.isModePresent = true;
        }
    }

    /**
     * Adds Mobile App details to the list
     * 
     * @param apps
     *            List of mobile Apps supported by user
     * 
     */
    public void addMobileApps(List<String> apps) {
        // apps must not be null; an empty list adds nothing.
        if (apps.size() > 0) {
            MobileAppAuthFactor[] appArr = new MobileAppAuthFactor[apps.size()];
            int i = 0;
            for (String app : apps) {
                appArr[i++] = new MobileAppAuthFactor(user, request, app);
            }
            modes.put(AuthModes.mobileapp, appArr);
            this.isModePresent = true;
        }
    }

    /**
     * Wrapped as {"data": [...]} because toJsonString reads the "data" key back out. Both
     * overloads write lookup_id, so the later call wins.
     */
    public void addUserNameData(UserMobile userMobile) {
        if (userMobile != null) {
            MobileAuthFactor data = new MobileAuthFactor(userMobile, user, request);
            JSONArray mArray = new JSONArray();
            JSONObject modeJson = new JSONObject();
            mArray.put(data.toJsonData(false));
            modeJson.put("data", mArray);
            modes.put(AuthModes.lookup_id, modeJson);
        }
    }

    public void addUserNameData(UserEmail userEmail) {
        EmailAuthFactor emailData = new EmailAuthFactor(userEmail.getEmailId(), user, request);
        JSONArray emailsArray = new JSONArray();
        JSONObject modeJson = new JSONObject();
        emailsArray.put(emailData.toJson(false));
        modeJson.put("data", emailsArray);
        modes.put(AuthModes.lookup_id, modeJson);
    }

    /**
     * Adds Passwword mode to the list
     * 
     * @param user
     *              User object
     */
    public void addPasswordMode(User user) throws IAMException {
        // Fetches the password record remotely; nothing is added when none exists.
        Password p = (Password) RestProtoUtil.GET(Accounts.getPasswordURI(user.getZaid(), user.getZuid()));
        if (p != null) 
        { 
        	
        	if (AccountsConfiguration.ENABLE_AUTH_MODES_FETCH_FROM_LOOKUP_TABLE.toBooleanValue()) {
				// Under the lookup-table flag toJsonString drops modes whose stored value is null,
				// so an empty string keeps password listed; without the flag null is enough.
				modes.put(AuthModes.password, "");
        	}else {
        		modes.put(AuthModes.password, null);
        	}
        }
    }

    /**
     * Adds One Auth Device details to the list
     * 
     * @param userDevices
     *            List of Onw Auth devices of the user
     * 
     */
    public void addOADevices(UserDevice[] userDevices) {
        if (userDevices != null) {
            OneAuthFactor[] deviceObj = new OneAuthFactor[userDevices.length];
            int i = 0;
            for (UserDevice device : userDevices) {
                if (device.getIsPrimary()) {
                    // Same primary-first swap as addMZADevices, but here isModePresent is set for
                    // any non-null array, even an empty one.
                    deviceObj[i++] = deviceObj[0];
                    deviceObj[0] = new OneAuthFactor(device, user, request);
                } else {
                    deviceObj[i++] = new OneAuthFactor(device, user, request);
                }
            }
            modes.put(AuthModes.oadevice, deviceObj);
            this.isModePresent = true;
        }
    }

    /**
     * Adds TOTP details to the list
     * 
     * @param sk
     *            Secret Key details of the user
     * 
     */
    public void addTOTP(UserSecretKey sk) {
        if (sk != null) {
            modes.put(AuthModes.totp, new TOTPAuthFactor(null, null, sk, null));
            this.isModePresent = true;
        }
    }

    /**
     * Adds Mobile details to the list
     * 
     * @param userMobiles
     *            List of mobiles of the user
     * 
     */
    public void addMobile(UserMobile[] userMobiles) {
        if (userMobiles != null) {
            MobileAuthFactor[] mobileObj = new MobileAuthFactor[userMobiles.length];
            int i = 0;
            for (UserMobile mobile : userMobiles) {
                if (mobile.getIsPrimary()) {
                    // Same primary-first swap; for example [M1, M2(primary)] becomes [M2, M1].
                    mobileObj[i++] = mobileObj[0];
                    mobileObj[0] = new MobileAuthFactor(mobile, user, request);
                } else {
                    mobileObj[i++] = new MobileAuthFactor(mobile, user, request);
                }
            }
            modes.put(AuthModes.otp, mobileObj);
            this.isModePresent = true;
        }
    }

    /**
     * Adds Federated info details to the list
     * 
     * @param ops
     *            List of federated identity details
     * @param isEnforced
     *            whether the federated providers are added as enforced modes
     * 
     */
    public void addFederated(OpenId[] ops, boolean isEnforced) {
        if (ops != null) {
            FederatedAuthFactor[] fedObj = new FederatedAuthFactor[ops.length];
            int i = 0;
            for (OpenId op : ops) {
                fedObj[i++] = new FederatedAuthFactor(op, user, request);
                if(isEnforced) {
                	// For enforced federation each provider's primary mode is added to the
                	// enforced list, once per mode.
                	addEnforcedModes(SignInPrimaryModes.getSignInPrimaryModes(IdentityProvider.valueOfInt(op.getIdp())).getPrimaryMode());
                }
            }
            modes.put(AuthModes.federated, fedObj);
            this.isModePresent = true;
        }
    }

    /**
     * Adds Yubikey factor details to the list
     * 
     * @param yrd
     *            Key registration details
     * 
     */
    public void addYubikey(YubikeyRegistrationData yrd) {
        if (yrd != null) {
            WebAuthnAuthFactor yubObj = new WebAuthnAuthFactor(request,user, yrd);

            
            modes.put(AuthModes.yubikey, yubObj);
            this.isModePresent = true;
        }
    }
    
    public void addPasskey(YubikeyRegistrationData key) {
        if (key != null) {
            WebAuthnAuthFactor passKey = new WebAuthnAuthFactor(request, user, key);
            modes.put(AuthModes.passkey, passKey);
            this.isModePresent = true;
        }
    }
    
    public void addExoStar() {
    	modes.put(AuthModes.exo, null);
    	this.isModePresent = true;
    }
    
    public void addRecoveryCodes() {
    	// Stored with no data; only its name reaches allowed_modes.
    	recoveryModes.put(AuthModes.recoverycode,null);
    }

    /**
     * Adds Enforced authentication modes to the list
     * 
     * @param enforcedMode
     *            modes to be enforced to the specified organization
     * */
    public void addEnforcedModes(int enforcedMode) {
        // The contains check keeps the list free of duplicates, in first-added order.
        if (!enforcedModes.contains(enforcedMode)) {
            enforcedModes.add(enforcedMode);
        }
    }

    public void addEnforcedRecoveryModes(int enforcedMode) {
        if (!enforcedRecoveryModes.contains(enforcedMode)) {
            enforcedRecoveryModes.add(enforcedMode);
        }
    }

    /**
     * Converts entire list of enforced modes to JSONArray format
     * 
     * @return Enforced modes of an organization in form of JSONArray
     */
    public JSONArray toEnforcedModeJSON() throws IAMException {
        
        // Recovery enforced modes are appended only when a normal enforced mode exists; otherwise
        // null is returned even if recovery ones are set. A value present in both lists appears
        // twice.
        if (enforcedModes.size() > 0) {
            JSONArray modeArr = new JSONArray(enforcedModes);
            for (Integer enforcedMode : enforcedRecoveryModes) {
                modeArr.put(enforcedMode);
            }
            return modeArr;
        }
        return null;
    }

    /**
     * Converts entire list of modes to JSONObject format
     * 
     * @return Modes in JSONObject format
     */
    public JSONObject toJsonString() throws IAMException {
        JSONObject modesJson = new JSONObject();
        List<String> allowedModes = new ArrayList<String>();
        for (AuthModes modeObj : modes.keySet()) {
            try {
                JSONObject modeJson = new JSONObject();
                switch (modeObj) {
                    case saml:
                        SamlAuthFactor[] samls = (SamlAuthFactor[]) modes.get(modeObj);
                        JSONArray samlArr = new JSONArray();
                        // When SAML is the only entry in modes (any other key, lookup_id included,
                        // counts) and has exactly one config, ready-to-use request data is emitted
                        // instead of the config listing. authType picks reauth or primary sign-in
                        // data.
                        if (modes.size() == 1 && samls.length ==1) {
                            if (authType == UserOperation.REAUTH) {
                                samlArr.put(samls[0].generateForReAuthentication());
                            } else {
                                samlArr.put(samls[0].generateForPrimaryAuthentication());
                            }
                        } else {
                            for (SamlAuthFactor saml : samls) {
                                samlArr.put(saml.toJson());
                            }
                        }
                        modeJson.put("count", samls.length);
                        modeJson.put("data", samlArr);
                        break;
                    case multidc:
                        MultiDCAuthFactor multiDcFactor = (MultiDCAuthFactor) modes.get(modeObj);
                        JSONObject multiDcData = multiDcFactor.toJson();
                        if (multiDcData != null) {
                            modeJson.put("count", 1);
                            modeJson.put("data", multiDcData);
                        }
                        break;
                    case oidc:
                    case jwt:
                    case federated:
                    case oadevice:
                    case mzadevice:
                    case mobileapp:
                    case otp:
                        // Without the lookup-table flag, a null value here still emits an empty
                        // object for the mode.
                        if (modes.get(modeObj) != null) {
                            AuthFactor[] authFactors = (AuthFactor[]) modes.get(modeObj);
                            JSONArray mArray = new JSONArray();
                            for (AuthFactor authFactor : authFactors) {
                                mArray.put(authFactor.toJson());
                            }
                            modeJson.put("count", authFactors.length);
                            modeJson.put("data", mArray);
                        }
                        break;

                    case domain:
                        DomainAuthFactor[] domains = (DomainAuthFactor[]) modes.get(modeObj);
                        JSONArray dmArray = new JSONArray();
                        List<String> dom = new ArrayList<>();
                        for(DomainAuthFactor domain : domains ) {
                            dom.add(domain.getDomain());
                        }
                        // getMorphedDomains must return a list of the same size and order as
                        // domains, since entries are matched back by index below.
                        dom=RecoveryUtil.getMorphedDomains(dom);
                        int i=0;
                        for (DomainAuthFactor domain : domains) {
                            dmArray.put(domain.toJson(dom.get(i)));
                            i++;
                        }
                        // count reflects the entries actually built.
                        modeJson.put("count", dmArray.length());
                        modeJson.put("data", dmArray);
                        break;

                    case email:
                        EmailAuthFactor[] emails = (EmailAuthFactor[]) modes.get(modeObj);
                        JSONArray emailsArray = new JSONArray();
                        for (EmailAuthFactor email : emails) {
                            emailsArray.put(email.toJson(true));
                        }
                        modeJson.put("count", emailsArray.length());
                        modeJson.put("data", emailsArray);
                        break;

                    case lookup_id:
                        JSONObject data = (JSONObject) modes.get(modeObj);
                        modeJson.put("count", 1);
                        // Unwraps the array stored by addUserNameData.
                        modeJson.put("data", data.get("data"));
                        break;

                    case totp:
                    	
                    	// The stored shape of totp depends on the flag: an AuthFactor array when
                    	// it is on, a single TOTPAuthFactor (as addTOTP stores) when it is off.
                    	if (AccountsConfiguration.ENABLE_AUTH_MODES_FETCH_FROM_LOOKUP_TABLE.toBooleanValue()) {
                    		if (modes.get(modeObj) != null) {
                    			
                    			AuthFactor[] authFactors = (AuthFactor[]) modes.get(modeObj);
                    			JSONArray mArray = new JSONArray();
                    			for (AuthFactor authFactor : authFactors) {
                    				mArray.put(authFactor.toJson());
                    			}
                    			
                    			modeJson.put("count", authFactors.length);
                                modeJson.put("data", mArray);
                    		}			
						}else {
							modeJson.put("data", ((TOTPAuthFactor) modes.get(modeObj)).toJson());
						}
                        break;

                    case ldap:
                    case password:
                    case yubikey :
                    case passkey:
                        modeJson = null;
                        break;

                    default:
                        break;
                }
                
                // Under the lookup-table flag a mode stored with a null value, such as ldap or
                // exo, is left out of both the JSON and allowed_modes. Without the flag every key
                // is emitted, and org.json drops a key put with a null value, so ldap, password,
                // yubikey and passkey appear only in allowed_modes.
                if (AccountsConfiguration.ENABLE_AUTH_MODES_FETCH_FROM_LOOKUP_TABLE.toBooleanValue()) {
					if (modes.get(modeObj) != null) {
						modesJson.put(modeObj.name(), modeJson);
						allowedModes.add(modeObj.name());
					}
				}else {
					modesJson.put(modeObj.name(), modeJson);
					allowedModes.add(modeObj.name());
				}
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception while getting signin Modes", e);
            }
        }
        
        // Recovery modes are listed only when at least one sign-in mode made it; with none, the
        // whole result is null.
        if (allowedModes.size() > 0) {
            for (AuthModes recModeObj : recoveryModes.keySet()) {
                if (recModeObj == AuthModes.passphrase) {
                    PassPhraseAuthFactor authFactor = (PassPhraseAuthFactor) recoveryModes.get(recModeObj);
                    // Passphrase data goes into the JSON only for a GCM provider, but its name is
                    // listed in allowed_modes either way.
                    if (authFactor.isGCMProvider()) {
                        modesJson.put(recModeObj.name(), (authFactor).toJson());
                    }
                }
                allowedModes.add(recModeObj.name());
            }

            // For an MFA prompt, the device mode is withdrawn from both the list and the JSON for
            // passwordless users whose primary mode passes the IdP check below.
            if (type == AuthType.mfa && allowedModes.contains(AuthModes.mzadevice.name()) && primaryMode != null && primaryMode.isIDPZoho() && DeviceAuthFactor.isPasswordlessUser(user)) {
                allowedModes.remove(AuthModes.mzadevice.name());
                modesJson.remove(AuthModes.mzadevice.name());
            }

            // Can only be false here when the removal above emptied the list; an empty array is
            // then returned.
            if (allowedModes.size() > 0) {
               	// This local shadows the modes field for the rest of the block.
               	JSONArray modes =null;
                
                // Recovery in the primary flow follows the configured order list and ignores
                // defaultPref and the passkey rule.
                if(this.type == AuthType.primary && this.authType == UserOperation.RECOVERY) {
                   	modes = new JSONArray(RecoveryUtil.orderList(allowedModes, AccountsConfiguration.RECOVERY_MODES_ORDER_PRIORITY.getPartitionedValueAsList()));
                }else {
                	modes = orderPreference(allowedModes);
                }
                
                modesJson.put("allowed_modes", modes);
            } else {
                modesJson.put("allowed_modes", allowedModes);
            }
            return modesJson;
        } else {
            return null;
        }
    }

    private JSONArray orderPreference(List<String> allowedModes) {
        // Sorts the caller's list in place by ascending getOrderPref. Collections.sort is stable,
        // so equal preferences keep their map order. Every entry must be an AuthModes name or
        // valueOf throws.
        Collections.sort(allowedModes, new Comparator<String>() {
            @Override
            public int compare(String str1, String str2) {

                return AuthModes.valueOf(str1).getOrderPref() - AuthModes.valueOf(str2).getOrderPref();
            }
        });

        // -1 means no user preference. Primary sign-in reads it as a SigninPreference; every other
        // type reads it as an MFAPreference.
        if (defaultPref != -1) {
            String authMode = null;
            
            if (type == AuthType.primary) {            		
            	authMode = SigninPreference.valueOf(defaultPref).getAuthMode().name();
            }else {
            	authMode = MFAPreference.valueOfInt(defaultPref).getAuthMode().name();
            }
                
            // The preferred mode moves to the front only if it is already allowed.
            if (allowedModes.remove(authMode)) {
                allowedModes.add(0, authMode);
            }
        }
        // passkey goes first, even ahead of the user's preference. For example, sorted [password,
        // otp, passkey] with preference otp becomes [otp, password, passkey], then [passkey, otp,
        // password].
        String passKey = AuthModes.passkey.name();
        // indexOf is -1 when passkey is absent; remove then returns false and nothing moves.
        if (allowedModes.indexOf(passKey) != 0) {
            if(allowedModes.remove(passKey)) {
                allowedModes.add(0, passKey);
            }
        }
        return new JSONArray(allowedModes);
    }

    /**
     * Returns all the allowed modes for the user
     * 
     * @return Set of the allowed modes
     */
    public Set<AuthModes> getAllowedModes() {
        // A live key view of modes.
        return modes.keySet();
    }

   /**
    * Returns the default preference set for the User if any
    * 
    * @return The default preference otherwise -1 if no default preference set
    */
    public int getDefaultPreference() {
        return defaultPref;
    }
    
}
