/*
 * Works out which sign-in methods a user may be offered and loads the data behind each one into an
 * AuthModesManager. It covers primary sign-in, second-factor (MFA) sign-in and re-authentication.
 * A configuration switch picks one of two paths. In the lookup-table path, each mode's data comes
 * from an AuthFactor returned by AuthModesManager.getFactorForDataFetch. In the legacy path, each
 * mode's records are queried directly. Routing policies are tried before the user's own configured
 * modes, and re-authentication falls through MFA modes, policy-enforced primary modes, plain
 * primary modes and finally password recovery modes. Each instance caches the user's sign-in
 * preference and remembers modes it found missing. A static list of fallback re-authentication
 * modes is built once and shared by every instance.
 */
package com.zoho.accounts.internal.signin;

import static com.zoho.accounts.AccountsConstants.SignInPrimaryModes.DEVICE;
import static com.zoho.accounts.AccountsConstants.SignInPrimaryModes.EMAIL_OTP;
import static com.zoho.accounts.AccountsConstants.SignInPrimaryModes.PASSKEY;

import com.adventnet.iam.ConditionalAccessUtil;
import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.JWTAuthentication;
import com.adventnet.iam.OIDCAuthentication;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.RoutingPolicy;
import com.adventnet.iam.SAMLAuthentication;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.internal.PhoneUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.AuthModes;
import com.zoho.accounts.AccountsConstants.MFAPreference;
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.User.UserMobile;
import com.zoho.accounts.AccountsProto.Account.User.UserSecretKey;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.datacenter.DataCenterCustomImpl;
import com.zoho.accounts.internal.recovery.RecoveryModes;
import com.zoho.accounts.internal.signin.factors.AuthFactor;
import com.zoho.accounts.internal.signin.factors.DeviceAuthFactor;
import com.zoho.accounts.internal.signin.factors.OneAuthFactor;
import com.zoho.accounts.internal.signin.jwt.JWTUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.UserDeviceUtil;
import com.zoho.accounts.internal.webauthn.WebauthnConst;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignInModes {
	
	private static final Logger LOGGER = Logger.getLogger(SignInModes.class.getName());
	
	/**
	 * User whose modes are resolved; nearly every query below is keyed by its zaid and zuid.
	 */
	protected User user = null;
	protected HttpServletRequest request;
	/**
	 * Optional sign-in parameters; may be null, so every use checks it first.
	 */
	protected SignInParams sp = null;
	/**
	 * Operation the modes are built for; the constructor replaces a null value with SIGNIN.
	 */
	protected AccountsConstants.UserOperation authType = null;
	protected boolean isOnPremise=false;

	/**
	 * Integer.MIN_VALUE means the primary default preference has not been read yet; getPreference
	 * stores -1 here when the user has no sign-in preference.
	 */
	private int defaultpreference = Integer.MIN_VALUE;
	/**
	 * Primary modes already found to have no data for this user, added by
	 * addToUnavailblePrimaryModes; the passkey lookups check it so the same empty query is not
	 * repeated on this instance.
	 */
	private List<AccountsConstants.SignInPrimaryModes> notAvailableModes = null;
	/**
	 * Static, so it is shared by all instances and requests; getAllowedDynamicModes fills it once
	 * from configuration under a class lock.
	 */
	private static List<AccountsConstants.SignInPrimaryModes> allowedDynamicModes = null;
	/**
	 * Cached sign-in preference record; it can stay null when the user has none.
	 */
	private AccountsProto.Account.User.SigninPreference signInPreference = null;
	/**
	 * Separates "fetched and found nothing" from "not fetched yet", so a null preference is not
	 * queried again on every call.
	 */
	private boolean isPreferenceFetched = false;
	
	public SignInModes(User user, HttpServletRequest request) {
		this(user, request, null);
	}
	
	public SignInModes(User user, HttpServletRequest request, SignInParams sp) {
		this(user, request, sp, null);
	}
	
	public SignInModes(User user, HttpServletRequest request, SignInParams sp, AccountsConstants.UserOperation authType) {
		this.user = user;
		this.request = request;
		this.sp = sp;
		// A null operation falls back to SIGNIN, so authType is never null after construction.
		this.authType = authType != null ? authType : AccountsConstants.UserOperation.SIGNIN;
		// Read once here; mode.isAllowed(isOnPremise) uses it to drop modes that do not apply to
		// this deployment.
		isOnPremise=Util.isOnPremise();
	}

	/**
	 * Legacy primary-mode resolver driven by the domain policy ALLOWED_PRIMARY_SIGNIN_MODES, a
	 * comma-separated list of primary mode numbers where null means no restriction. SAML and JWT
	 * are checked first and can end the method early with only that mode. If a restriction list
	 * exists and no mode was added, it throws INVALID_USER with USER_SIGNIN_MODE_NOT_ALLOWED.
	 */
	protected AuthModesManager initPrimaryModesManager(String loginId) throws ResourceException, ICRESTException {
		
		int defaultPref = -1;
		AccountsProto.Account.User.SigninPreference sp = getSigninPreference();
		defaultPref = sp != null ? sp.getDefaultPreference() : -1;
		AuthModesManager modesManager = new AuthModesManager(user, AccountsInternalConst.AuthType.primary, defaultPref, request, loginId, authType);
		String enforcedModes = Util.getHighPriorityAuthPolicy(user.getZuid(), AccountsConstants.AuthDomainPolicy.ALLOWED_PRIMARY_SIGNIN_MODES);
		List<String> allowedModesList = null;
		if(enforcedModes != null) {
			// Entries are matched later by exact string equality against String.valueOf(primary
			// mode number), so the values are compared exactly as written in the policy.
			allowedModesList = Arrays.asList(enforcedModes.split(","));
		}
		int jwtallowedType = -1;
		int samlAllowedType = -1;
		if(allowedModesList == null || allowedModesList.contains(String.valueOf(AccountsConstants.SignInPrimaryModes.SAML.getPrimaryMode()))) {
			List<AccountsProto.Account.AuthDomain.Saml> samlList = Util.getAllSAMLAuth(user);
			// The SAML allowed sign-in types come from a request attribute; Util.isAllowed then
			// tests them for ZOHO or FEDERATED_SIGNIN below.
			samlAllowedType = IAMUtil.getInt(String.valueOf(request.getAttribute("samluser.allowed.authtypes")));
			if(samlList != null && !samlList.isEmpty()) {
				// Other modes stay available when the user is an org super admin of the account
				// that owns the first SAML configuration, or when the SAML allowed types include
				// ZOHO sign-in.
				boolean isOtherModeAllowed = (user.isOrgSuperAdmin() && samlList.get(0).getParent().getZaid().equals(user.getZaid())) || Util.isAllowed(samlAllowedType, AccountsConstants.IdentityProvider.SignInType.ZOHO);
				modesManager.addSAML(samlList);
				if(!isOtherModeAllowed) {
					// SAML-only result: no password, device or OTP modes are added for this user.
					return modesManager;
				}
			}
		}
		if(allowedModesList == null || allowedModesList.contains(String.valueOf(AccountsConstants.SignInPrimaryModes.JWT.getPrimaryMode()))) {
			AccountsProto.Account.AuthDomain.JWTConfiguration jwt = JWTUtil.getHighPriorityJWTAuthDomain(user);
			if(jwt != null) {
				List<JWTAuthentication> jwtList = new ArrayList<>(1);
				jwtList.add(ProtoToZliteUtil.toJWTAuthentication(jwt));
				modesManager.addJWT(jwtList);
				jwtallowedType = IAMUtil.getInt(String.valueOf(request.getAttribute("jwtuser.allowed.authtypes")));
				// Super admins always continue past JWT; other users continue only when the JWT
				// allowed types include ZOHO sign-in.
				if(!user.isOrgSuperAdmin() && !Util.isAllowed(jwtallowedType, AccountsConstants.IdentityProvider.SignInType.ZOHO)) {
					return modesManager;
				}
			}
		}
		// Org policy flag that gates SMS; it controls mobile OTP here and is handed to the manager
		// in the lookup-table branch.
		boolean isSMSAllowed = IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.ALLOW_SMS_OPERATIONS.getName());
		if(AccountsConfiguration.ENABLE_AUTH_MODES_FETCH_FROM_LOOKUP_TABLE.toBooleanValue()) {
			// When the preference carries a configured-primary bitset, only those modes are tried;
			// otherwise every primary mode is. The ALLOWED_PRIMARY_SIGNIN_MODES list is not
			// applied inside this branch, only in the unconfirmed fallback and the final exception
			// check below.
			List<AccountsConstants.SignInPrimaryModes> signInPrimaryModesList = IAMUtil.isValid(sp) && IAMUtil.isValid(sp.getConfiguredPrimary()) ? getSigninPrimaryModes() : AccountsConstants.SignInPrimaryModes.getAllPrimaryModes();
			modesManager.setSmsAllowed(isSMSAllowed);
			setAuthModesManager(signInPrimaryModesList, modesManager);
		}
		else {
			// Candidate MFA-style modes that can also serve as primary sign-in, later narrowed by
			// Util.getAllowedMFAModes for this user.
			List<AccountsConstants.MFAPreference> list = new ArrayList<>();
			if((allowedModesList == null || allowedModesList.contains(String.valueOf(AccountsConstants.SignInPrimaryModes.PASSKEY.getPrimaryMode()))) && com.zoho.accounts.internal.util.Util.isPassKeyFeatureEnabled()) {
				list.add(MFAPreference.PASSKEY);
			}
			if(allowedModesList == null || allowedModesList.contains(String.valueOf(AccountsConstants.SignInPrimaryModes.DEVICE.getPrimaryMode()))) {
				list.add(MFAPreference.MYZOHO_APP);
				list.add(MFAPreference.MYZOHO_BIOMETRIC);
			}
			List<AccountsConstants.MFAPreference> allowedList = com.zoho.accounts.internal.util.Util.getAllowedMFAModes(user, list);
			boolean isPassKeyAllowed = allowedList != null && allowedList.contains(MFAPreference.PASSKEY);
			if(isPassKeyAllowed) {
				// Only registrations whose key type is passkey are fetched, so hardware keys
				// stored in the same resource are left out.
				AccountsProto.Account.User.YubikeyRegistrationData yrd = Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.YUBIKEYREGISTRATIONDATA.KEY_TYPE, WebauthnConst.AuthenticatorKeyType.passkey.getIntValue())).build().GET();
				if(yrd != null) {
					modesManager.addPasskey(yrd);
				}
			}
			boolean isMyZohoAllowed = allowedList != null && (allowedList.contains(MFAPreference.MYZOHO_APP) || allowedList.contains(MFAPreference.MYZOHO_BIOMETRIC));
			// Device sign-in is offered only when the user's default preference is device and
			// two-factor is enabled.
			if(isMyZohoAllowed && defaultPref == AccountsInternalConst.SigninPreference.device.getIntValue() && user.getUserPreference() != null && user.getUserPreference().isTFAEnabled()) {
				AccountsProto.Account.AuthDomain.MFAPolicy policy = user.isOrgUser() ? Util.getUserAuthDomainMFAPolicy(user) : null;
				// Non-org users get a null policy and pass; org users need their MFA policy to
				// allow passwordless sign-in.
				if(policy == null || policy.getIsPasswordLessEnabled()) {
					AccountsProto.Account.User.UserDevice[] devices = getMZADevicesData(user);
					if(devices != null) {
						modesManager.addMZADevices(devices);
					}
				}
			}
			if(allowedModesList == null || allowedModesList.contains(String.valueOf(AccountsConstants.SignInPrimaryModes.PASSWORD.getPrimaryMode()))) {
				AccountsProto.Account.User.Password p = RestProtoUtil.GET(Accounts.getPasswordURI(user.getZaid(), user.getZuid()));
				
				if(p != null) {
					// A stored password record makes password an available mode.
					modesManager.addPassword(p);
				}				
				else {
					// With no password record, password is only marked as permitted, so the
					// manager knows the user may still sign in that way.
					modesManager.setPasswordAllowed();
				}
			
			}
			
			// Returns null when there is no restriction and an empty list when the restriction
			// names no federated provider; the empty list skips the federated lookup entirely.
			List<Integer> allowedFedIDPValues = getAllowedFederatedIDPs(allowedModesList);
			// If allowed modes is there and if there is element present in allowedTypes, finds federated openid
			if((allowedFedIDPValues == null || !allowedFedIDPValues.isEmpty()) && (Util.isAllowed(samlAllowedType, AccountsConstants.IdentityProvider.SignInType.FEDERATED_SIGNIN) ||
								Util.isAllowed(jwtallowedType, AccountsConstants.IdentityProvider.SignInType.FEDERATED_SIGNIN) ||
								    (samlAllowedType == -1 && jwtallowedType == -1 && Util.isAllowedAuthType(user, AccountsConstants.IdentityProvider.SignInType.FEDERATED_SIGNIN, false))))
			{
				// ZOHO and OIDC rows are excluded from the OpenID query; when a restriction
				// exists, the query is narrowed further to the allowed provider values with IN.
				Criteria criteria = new Criteria(Accounts.RESOURCE.OPENID.IDP, Criteria.Comparator.NOT_EQUALS, AccountsConstants.IdentityProvider.ZOHO.dbValue()).and(Accounts.RESOURCE.OPENID.IDP, Criteria.Comparator.NOT_EQUALS, AccountsConstants.IdentityProvider.OIDC.dbValue());
				if(allowedFedIDPValues != null){
					criteria.and(Accounts.RESOURCE.OPENID.IDP, Criteria.Comparator.IN, allowedFedIDPValues.toArray());
				}
				AccountsProto.Account.User.OpenId[] openID = RestProtoUtil.GETS(Accounts.getOpenIdURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(criteria).build());
    			if( openID != null  ) {
    				modesManager.addFederated(openID, false); 
    			}
			}
			
			UserEmail mobileScreenName = user.getMobileScreenName();
			UserMobile mobile = null;
			
			// Mobile OTP first uses the confirmed mobile login name when its stored number is in
			// recovery-number mode. Otherwise, if enable.recovery.number.signin is "true", it
			// falls back to the user's recovery number.
			if(allowedModesList == null || allowedModesList.contains(String.valueOf(AccountsConstants.SignInPrimaryModes.MOBILE_OTP.getPrimaryMode()))){
				if(isSMSAllowed){
					// The mobile record is fetched inside the condition, only after the login name
					// is known to be confirmed; the mode check then reads that fetched record.
					if(mobileScreenName != null && mobileScreenName.isMobileLoginNameConfirmed() && (mobile = RestProtoUtil.GET(Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), new UserPhone(mobileScreenName.getEmailId()).getPhoneNumber()))) != null && mobile.getMode() == AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()){
						modesManager.addMobile(PhoneUtil.getValidUserMobiles(user, new UserMobile[]{mobile}));
					}else if(Boolean.parseBoolean(AccountsConfiguration.getConfiguration("enable.recovery.number.signin","false"))) {
						mobile = PhoneUtil.getUserRecoveryNumber(user);
						if(mobile != null) {
							modesManager.addMobile(PhoneUtil.getValidUserMobiles(user, new UserMobile[]{mobile}));
						}
					}
				}
			}
			
			
			// The login id is used when it is an email address; otherwise the user's contact email
			// is used, which may be null and then skips the email mode.
			String email = IAMUtil.isValidEmailId(loginId) ? loginId : user.getContactEmail();
			if ( email != null && SigninUtil.isCurrentModeAllowedForSignin(AccountsConstants.AuthModes.email) && (allowedModesList == null || allowedModesList.contains(String.valueOf(AccountsConstants.SignInPrimaryModes.EMAIL_OTP.getPrimaryMode())))){
			UserEmail ue = user.getEmail(email);
				// Only a confirmed address qualifies here; unconfirmed ones are handled in the
				// fallback below.
				if(ue != null && ue.isConfirmed()){
					modesManager.addEmail(new UserEmail[]{ue});
				}
			}
		}
				
		// Fallback that runs only when nothing was added so far and DataHandler allows unconfirmed
		// sign-in modes. It offers an unconfirmed mobile login name or the email address without
		// checking confirmation.
		if(!modesManager.isModePresent)	
		{
			String email = IAMUtil.isValidEmailId(loginId) ? loginId : user.getContactEmail();
			UserEmail mobileScreenName = user.getMobileScreenName();
			if((allowedModesList == null || allowedModesList.contains(String.valueOf(AccountsConstants.SignInPrimaryModes.MOBILE_OTP.getPrimaryMode()))) 
					&& DataHandler.getInstance().isUnconfirmedSigninModeAllowed() && mobileScreenName != null && !mobileScreenName.isMobileLoginNameConfirmed() && isSMSAllowed)
			{
				UserMobile mobile = RestProtoUtil.GET(Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), new UserPhone(mobileScreenName.getEmailId()).getPhoneNumber()));
			
				if(mobile != null)
				{
					modesManager.addMobile(PhoneUtil.getValidUserMobiles(user, new UserMobile[]{mobile}));
				}
			}
			
			if( email != null && SigninUtil.isCurrentModeAllowedForSignin(AccountsConstants.AuthModes.email) && (allowedModesList == null || allowedModesList.contains(String.valueOf(AccountsConstants.SignInPrimaryModes.EMAIL_OTP.getPrimaryMode()))) && DataHandler.getInstance().isUnconfirmedSigninModeAllowed())
			{
				UserEmail ue = user.getEmail(email);
				if(ue != null)
				{
					modesManager.addEmail(new UserEmail[]{ue});
				}
			}
		}
		// Throws only under an explicit restriction list; with no list, an empty manager is
		// returned and the caller decides.
		if(allowedModesList != null && !modesManager.isModePresent) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(IAMStatusCode.StatusCode.USER_SIGNIN_MODE_NOT_ALLOWED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.USER_SIGNIN_MODE_NOT_ALLOWED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.AUTH.ERROR.MODE.NOT.ALLOWED"));
		}
		return modesManager;
	}
	
	
	
	/**
	 * Collects contact points for this user: confirmed emails (or, if there are none, unconfirmed
	 * ones), each filtered and capped by orderMailIds, plus recovery numbers when the org allows
	 * SMS. OneAuth recovery devices and recovery codes are added only after at least one email or
	 * mobile mode exists.
	 */
	public AuthModesManager initAMFAModes() throws ResourceException {
		
		AuthModesManager modes = new AuthModesManager(user, request);
		List<UserEmail> emails = user.getConfirmedEmailIds();
		// Unconfirmed addresses are considered only when the confirmed list is null or empty.
		if(emails != null && emails.size() > 0) {
			List<UserEmail> remails = orderMailIds(emails);
			modes.addEmail(remails.toArray(new UserEmail[remails.size()]));
		}
		else
		{
			List<UserEmail> unconfEmails = user.getUnConfirmedEmailIds();
			if((unconfEmails != null && unconfEmails.size() > 0)) {
				List<UserEmail> remails = orderMailIds(unconfEmails);
				modes.addEmail(remails.toArray(new UserEmail[remails.size()]));
			}
		}
		
		if(IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.ALLOW_SMS_OPERATIONS.getName())){
		UserMobile[] recovery_mobiles = PhoneUtil.getUserRecoveryNumbers(user);
		// Unverified numbers are used only when the verified lookup returns null; an empty array
		// skips them but is then rejected by the length check below.
		if(recovery_mobiles == null )
		{
			recovery_mobiles = PhoneUtil.getUnverifiedUserRecoveryNumbers(user);
		}
		if(recovery_mobiles != null && recovery_mobiles.length != 0)
		{
			modes.addMobile(recovery_mobiles);
		}
		}
		// Devices and recovery codes are added only on top of an existing email or mobile mode,
		// never on their own.
		if(modes.isModePresent)
		{
			AccountsProto.Account.User.UserDevice[] oneauthdevices = RecoveryModes.getOneAuthRecoveryDevicesData(user); 
			if(oneauthdevices != null)
			{
				modes.addMZADevices(oneauthdevices);
			}
		}
		if(modes.isModePresent && CSPersistenceAPIImpl.isRecoveryCodeExist(user))
		{
			modes.addRecoveryCodes();
		}
		return modes;
	}
	
	public AuthModesManager initNewPrimaryModes(String loginId) throws ResourceException {
		// Defaults to the sign-in token type, which decides which routing policies apply through
		// their client apps.
		return initNewPrimaryModes(loginId,IAMUtil.TokenType.SIGNIN_TOKEN);
	}
	
	public AuthModesManager initNewPrimaryModes(String loginId,IAMUtil.TokenType tokenType) throws ResourceException {
		AccountsProto.Account.User.SigninPreference signPref = getSigninPreference();
		int defaultPref = signPref != null ? signPref.getDefaultPreference() : -1;
		// Routing policies take priority: a non-null result means some enabled policy produced at
		// least one mode.
		AuthModesManager enforcedPrimaryModesManager = getEnforcedPrimaryModes(loginId,tokenType);
		// With no policy match, the user-configured path is built with the lookup-table or legacy
		// resolver, depending on the configuration switch.
		return enforcedPrimaryModesManager != null ? enforcedPrimaryModesManager : AccountsConfiguration.ENABLE_AUTH_MODES_FETCH_FROM_LOOKUP_TABLE.toBooleanValue() ? getAuthModesManager(loginId, defaultPref, null, signPref) : getAuthModesManager(loginId,defaultPref,null);
	}

	/**
	 * Decodes the configured-primary bitset, where each mode's primary mode number is its bit
	 * index. For example, bits 1 and 3 set return the modes numbered 1 and 3, in enum order. A
	 * valid preference with a null bitset gives an empty list; no valid preference gives every
	 * primary mode.
	 */
	private List<AccountsConstants.SignInPrimaryModes> getSigninPrimaryModes() {
		List<AccountsConstants.SignInPrimaryModes> primaryModes = new ArrayList<>();
		if(IAMUtil.isValid(getSigninPreference())){
			// Reads the field directly; the getSigninPreference call in the condition has just
			// filled it.
			BitSet bitSet = AccountsUtil.toBitSet(signInPreference.getConfiguredPrimary());
			if(bitSet != null){
				for (SignInPrimaryModes modes : AccountsConstants.SignInPrimaryModes.values()) {
					if(bitSet.get(modes.getPrimaryMode())) {
						primaryModes.add(modes);
					}
				}
			}
			return primaryModes;
		}
		return AccountsConstants.SignInPrimaryModes.getAllPrimaryModes();
	}

	/**
	 * Same decoding for MFA modes, using each preference's dbValue as the bit index. It falls back
	 * to all enabled MFA modes when the preference or its configured-secondary value is not valid.
	 */
	private List<AccountsConstants.MFAPreference> getSigninSecondaryModes() {
		if(IAMUtil.isValid(getSigninPreference()) && IAMUtil.isValid(signInPreference.getConfiguredSecondary())){
			BitSet bitSet = AccountsUtil.toBitSet(signInPreference.getConfiguredSecondary());
			List<AccountsConstants.MFAPreference> mfaModes = new ArrayList<>();
			for(MFAPreference preference : AccountsConstants.MFAPreference.values()){
				if(bitSet.get(preference.dbValue())) {
					mfaModes.add(preference);
				}
			}
			return mfaModes;
		}
		return AccountsConstants.MFAPreference.getAllEnabledMFAModesList();
	}

	/**
	 * Legacy resolver, with or without a routing policy. Each allowed mode is queried directly and
	 * added to the manager. Federated modes are batched into one OpenID query after the loop.
	 * Modes found while the policy enforces modes are also recorded as enforced.
	 */
	private AuthModesManager getAuthModesManager(String loginId, int defaultPref, RoutingPolicy policy) throws ResourceException {
		AuthModesManager modesManager = new AuthModesManager(user, AccountsInternalConst.AuthType.primary, defaultPref, request, loginId,authType);
		List<AccountsConstants.SignInPrimaryModes> modes = null;
		List<AccountsConstants.SignInPrimaryModes> enforcedModes = null;
		if(policy != null){
			modes = policy.getSigninPrimaryModes();
			enforcedModes = policy.getEnforcedSigninPrimaryModes();
			// A super admin whose policy allows exactly one SSO-type mode (SAML, JWT, OIDC or
			// LDAP) is offered every primary mode instead of just that one.
			if(user.isOrgSuperAdmin() && modes.size() == 1){
				AccountsConstants.SignInPrimaryModes mode = modes.get(0);
				if(AccountsConstants.SignInPrimaryModes.SAML == mode || AccountsConstants.SignInPrimaryModes.JWT == mode || AccountsConstants.SignInPrimaryModes.OIDC == mode || AccountsConstants.SignInPrimaryModes.LDAP == mode){
					modes = AccountsConstants.SignInPrimaryModes.getAllPrimaryModes();
				}
			}
		}else {
			modes = AccountsConstants.SignInPrimaryModes.getAllPrimaryModes();
		}
		List<Integer> fsMode = new ArrayList<>();
		// True only when the policy lists enforced modes. It relaxes the passkey and device
		// conditions below and makes each found mode get recorded as enforced.
		boolean hasAllowedModes = enforcedModes != null && !enforcedModes.isEmpty();
		List<String> allowedList = null;
		if(modes.contains(DEVICE) || modes.contains(PASSKEY)){
			UserPreference preference = user.getUserPreference();
			// The conditional-policy MFA list is looked up only when device or passkey is in play
			// and two-factor is on; null means no MFA restriction applies.
			allowedList = preference!=null && preference.isTFAEnabled()? com.zoho.accounts.internal.util.Util.getConditionalPolicyMFAModeList(user):null;
		}
		for(AccountsConstants.SignInPrimaryModes mode : modes){
			if(mode.isAllowed(isOnPremise)){
				// Federated modes contribute only their identity provider's database value, and
				// only when common federated sign-in is enabled for that mode name; the loop then
				// moves to the next mode.
				if(AccountsConstants.IdentityProvider.SignInType.FEDERATED_SIGNIN == mode.getSigninType()){
					AccountsConstants.IdentityProvider idp = null;
					if(Util.isCommonFSEnabledFor(mode.name()) && (idp = AccountsConstants.IdentityProvider.valueOfString(mode.name())) != null){
						fsMode.add(idp.dbValue());
					}
					continue;
				}
				boolean hasMode = false;
				switch (mode){
					case SAML :
						// Each SAML id in the policy is resolved through the routing policy API;
						// ids that no longer resolve are skipped, and the mode counts only if at
						// least one remains.
						if(policy != null && policy.getSAMLAuthIds() != null){
							List<AccountsProto.Account.AuthDomain.Saml> samlList = new ArrayList<>(policy.getSAMLAuthIds().length);
							for(String samlId : policy.getSAMLAuthIds()){
								SAMLAuthentication saml = Util.routingPolicyAPI._getSAMLAuthentication(policy.getZaid(), samlId);
								if(saml != null){
									samlList.add(ProtoToZliteUtil.toSaml(policy.getZaid(),saml));
								}
							}
							if(!samlList.isEmpty()){
								hasMode = true;
								modesManager.addSAML(samlList);
							}
						}
						break;
					case JWT :
						if(policy != null && policy.getJWTAuthIds() != null){
							List<JWTAuthentication> jwtList = new ArrayList<>(policy.getJWTAuthIds().length);
							for(String jwtId : policy.getJWTAuthIds()){
								JWTAuthentication jwt = Util.routingPolicyAPI.getJWTAuthentication(policy.getZaid(), jwtId);
								if(jwt != null){
									jwtList.add(jwt);
								}
							}
							if(!jwtList.isEmpty()){
								hasMode = true;
								modesManager.addJWT(jwtList);
							}
						}
						break;

					case OIDC:
						if (policy != null && policy.getOIDCAuthIds() != null) {
							List<OIDCAuthentication> oidcList = new ArrayList<>(policy.getOIDCAuthIds().length);
							for (String oidcId : policy.getOIDCAuthIds()) {
								OIDCAuthentication oidc = Util.routingPolicyAPI.getOIDCAuthentication(policy.getZaid(), oidcId);
								if (oidc != null) {
									oidcList.add(oidc);
								}
							}
							if (!oidcList.isEmpty()) {
								hasMode = true;
								modesManager.addOIDC(oidcList);
							}
						}
						break;

					case PASSKEY:
						// Without enforced modes, a conditional MFA list that lacks the passkey
						// value (compared as a string) hides passkey sign-in.
						if (!hasAllowedModes && allowedList != null && !allowedList.contains(""+MFAPreference.PASSKEY.dbValue())) {
							break;
						}
						// Skips the query when an earlier call on this instance already found no
						// passkey.
						if (notAvailableModes!=null && notAvailableModes.contains(SignInPrimaryModes.PASSKEY)) {
							break;
						}
						AccountsProto.Account.User.YubikeyRegistrationData yrd = RestProtoUtil.GET(Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.YUBIKEYREGISTRATIONDATA.KEY_TYPE, WebauthnConst.AuthenticatorKeyType.passkey.getIntValue())).build());
						if (yrd != null) {
							hasMode = true;
							modesManager.addPasskey(yrd);
						} else {
							// Recording the absence lets the re-authentication fallback in
							// initDynamicReauthModes skip the same query.
							addToUnavailblePrimaryModes(PASSKEY);
						}
						break;

					case QR_CODE:
						// QR code carries no per-user data; it is available for this deployment or
						// when the user has OneAuth at version 3.0 or above.
						if (Util.isArattai() ||  UserDeviceUtil.isUserHavingOneAuthAboveRequiredVersion(user, "3.0")) {
							hasMode = true;
						}
						break;
					case DEVICE : 
						// Device sign-in needs the default preference to be device. It also needs
						// either policy-enforced modes, or two-factor enabled with no MFA
						// restriction (or one allowing MyZoho app or biometric).
						if(defaultPref == AccountsInternalConst.SigninPreference.device.getIntValue() && (hasAllowedModes || (user.getUserPreference() != null && user.getUserPreference().isTFAEnabled() && (allowedList==null || allowedList.contains(MFAPreference.MYZOHO_APP.dbValueAsString()) || allowedList.contains(MFAPreference.MYZOHO_BIOMETRIC.dbValueAsString()))))){
							AccountsProto.Account.User.UserDevice[] devices = getMZADevicesData(user);
							if(devices != null ){
								hasMode = true;
								modesManager.addMZADevices(devices); 
							}
						}
						break;
					
					case PASSWORD:
					AccountsProto.Account.User.Password p = RestProtoUtil.GET(Accounts.getPasswordURI(user.getZaid(), user.getZuid()));

					if(p != null) {
						hasMode = true;
						modesManager.addPassword(p);
					}				
					else {
						// No password record: password is marked permitted but hasMode stays
						// false, so it is not recorded as an enforced mode.
						modesManager.setPasswordAllowed();
					}
					break;
					case MOBILE_OTP :
						if(IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.ALLOW_SMS_OPERATIONS.getName())){
							UserMobile mobile = null;
							UserEmail mobileScreenName = user.getMobileScreenName();
							// Only a confirmed mobile login name whose stored number is in
							// recovery-number mode qualifies; unlike the legacy method above,
							// there is no recovery-number fallback here.
							if(mobileScreenName != null && mobileScreenName.isMobileLoginNameConfirmed() && (mobile = RestProtoUtil.GET(Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), new UserPhone(mobileScreenName.getEmailId()).getPhoneNumber()))) != null && mobile.getMode() == AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()){
								hasMode = true;
								modesManager.addMobile(PhoneUtil.getValidUserMobiles(user, new UserMobile[]{mobile}));
							}
						}
						
						break;
						case EMAIL_OTP :
							if (SigninUtil.isCurrentModeAllowedForSignin(AccountsConstants.AuthModes.email)){
								String email = IAMUtil.isValidEmailId(loginId) ? loginId : user.getContactEmail();
								if( email != null ){
									List<UserEmail> emails = user.getConfirmedEmailIds();
									if(emails.size() > 0 )
									{
										// Case-insensitive match against confirmed addresses; only
										// the first match is added.
										for(UserEmail userEmail : emails ){
											if(userEmail.getEmailId().equalsIgnoreCase(email))
											{
												hasMode = true;
												modesManager.addEmail(new UserEmail[]{userEmail});
												break;
											}
										}
									}
								}
							}
							break;
							case TOTP :
								// Looks up the secret key of type pfa, a different key type from
								// the totp key used for MFA in initMFAModes.
								AccountsProto.Account.User.UserSecretKey userSecretKey = RestProtoUtil.GET(Accounts.getUserSecretKeyURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSECRETKEY.KEY_TYPE, AccountsInternalConst.TotpType.pfa.getIntValue())).build());
								if(userSecretKey != null)
								{
									hasMode = true;
									modesManager.addTOTP(userSecretKey);
								}
								break;

							default:
								// Modes with no case above are delegated to isModeAllowedInSetup,
								// which returns false in this class.
								hasMode = isModeAllowedInSetup(mode, policy, modesManager);
							break;
				}

				if(hasAllowedModes && hasMode){
					modesManager.addEnforcedModes(mode.getPrimaryMode());
				}
			}

		}
		if (!fsMode.isEmpty()){
			// One query for all collected providers; the hasAllowedModes flag is passed through to
			// addFederated.
			AccountsProto.Account.User.OpenId[] openID = RestProtoUtil.GETS(Accounts.getOpenIdURI(user.getZaid(),user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.OPENID.IDP, Criteria.Comparator.IN, fsMode.toArray())).build());
			if( openID != null  ) {
				modesManager.addFederated(openID, hasAllowedModes);
			}
		}
		// When a policy enforces modes and nothing was found, MyZoho devices are retried without
		// the default-preference and two-factor conditions used in the DEVICE case.
		if(!modesManager.isModePresent && hasAllowedModes && modes.contains(SignInPrimaryModes.DEVICE)){
			AccountsProto.Account.User.UserDevice[] devices = getMZADevicesData(user);
			if(devices != null ){
				modesManager.addMZADevices(devices); 
				modesManager.addEnforcedModes(SignInPrimaryModes.DEVICE.getPrimaryMode());
			}
		}
		// Unconfirmed fallback: an unconfirmed mobile login name, or an unconfirmed address equal
		// to the login or contact email, becomes usable only when nothing else was found and
		// DataHandler allows it.
		if(!modesManager.isModePresent && DataHandler.getInstance().isUnconfirmedSigninModeAllowed()){
			if(modes.contains(AccountsConstants.SignInPrimaryModes.MOBILE_OTP) && IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.ALLOW_SMS_OPERATIONS.getName())){
				UserEmail mobileScreenName = user.getMobileScreenName();
				if(mobileScreenName != null && !mobileScreenName.isMobileLoginNameConfirmed()){
					UserMobile mobile = RestProtoUtil.GET(Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), new UserPhone(mobileScreenName.getEmailId()).getPhoneNumber()));
					if(mobile != null){
						modesManager.addMobile(PhoneUtil.getValidUserMobiles(user, new UserMobile[]{mobile}));
					}
				}
			}
			if(modes.contains(EMAIL_OTP) && SigninUtil.isCurrentModeAllowedForSignin(AccountsConstants.AuthModes.email)){
				String email = IAMUtil.isValidEmailId(loginId) ? loginId : user.getContactEmail();
				if(email != null){
					List<UserEmail> unconf_emails = user.getUnConfirmedEmailIds();
					for(UserEmail ue : unconf_emails){
						if(ue.getEmailId().equalsIgnoreCase(email)){
							modesManager.addEmail(new UserEmail[]{ue});
							break;
						}
					}
				}
			}
		}
		return modesManager;
	}
	
	/**
	 * Lookup-table resolver. With a policy, SSO-type and QR_CODE policy modes are kept
	 * unconditionally, and the rest only if the user configured them. For example, policy [SAML,
	 * PASSWORD, PASSKEY] with configured [PASSWORD] gives [SAML, PASSWORD]. Without a policy, the
	 * user's configured modes are used.
	 */
	private AuthModesManager getAuthModesManager(String loginId, int defaultPref, RoutingPolicy policy, AccountsProto.Account.User.SigninPreference signPref) throws ResourceException {
		AuthModesManager modesManager = new AuthModesManager(user, AccountsInternalConst.AuthType.primary, defaultPref, request, loginId,authType);
		List<AccountsConstants.SignInPrimaryModes> enforcedModes = null;
		List<AccountsConstants.SignInPrimaryModes> modes = new ArrayList<>();
		List<AccountsConstants.SignInPrimaryModes> userConfiguredModes = getSigninPrimaryModes();
		boolean isSMSAllowed = IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.ALLOW_SMS_OPERATIONS.getName());
		if(policy != null){
			enforcedModes = policy.getSigninPrimaryModes();
			for(Iterator<SignInPrimaryModes> modeIterator = enforcedModes.iterator();modeIterator.hasNext();) {
				AccountsConstants.SignInPrimaryModes mode = modeIterator.next();
				if(AccountsConstants.SignInPrimaryModes.SAML == mode || AccountsConstants.SignInPrimaryModes.JWT == mode || AccountsConstants.SignInPrimaryModes.OIDC == mode || AccountsConstants.SignInPrimaryModes.QR_CODE  == mode || AccountsConstants.SignInPrimaryModes.LDAP == mode) {
					modes.add(mode);
				}else if(userConfiguredModes != null && userConfiguredModes.contains(mode)) {
						modes.add(mode);
				}
			}
			// The super-admin widening checks the policy's own list size, not the filtered list,
			// so a single SSO mode in the policy still widens to all modes.
			if(user.isOrgSuperAdmin() && enforcedModes.size() == 1){
				AccountsConstants.SignInPrimaryModes mode = enforcedModes.get(0);
				if(AccountsConstants.SignInPrimaryModes.SAML == mode || AccountsConstants.SignInPrimaryModes.JWT == mode || AccountsConstants.SignInPrimaryModes.OIDC == mode || AccountsConstants.SignInPrimaryModes.LDAP == mode){
					modes = AccountsConstants.SignInPrimaryModes.getAllPrimaryModes();
				}
			}
		}else {
			modes = getSigninPrimaryModes();
		}
		// Must be set before setAuthModesManager, which reads the policy back from the manager to
		// work out hasAllowedModes.
		modesManager.setRoutingPolicy(policy);
		modesManager.setSmsAllowed(isSMSAllowed);
		setAuthModesManager(modes,modesManager);
		
		// Only the unconfirmed mobile fallback exists here, and only when no policy is involved.
		if(policy == null && !modesManager.isModePresent && DataHandler.getInstance().isUnconfirmedSigninModeAllowed() && modes.contains(AccountsConstants.SignInPrimaryModes.MOBILE_OTP) && isSMSAllowed){
			UserEmail mobileScreenName = user.getMobileScreenName();
			if(mobileScreenName != null && !mobileScreenName.isMobileLoginNameConfirmed()){
				UserMobile mobile = RestProtoUtil.GET(Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), new UserPhone(mobileScreenName.getEmailId()).getPhoneNumber()));
				if(mobile != null){
					modesManager.addMobile(new UserMobile[]{mobile});
				}
			}
		}
		return modesManager;
	}

	/**
	 * Fills the manager for each allowed mode. Federated modes are collected into one list and
	 * fetched last. Other modes ask AuthModesManager.getFactorForDataFetch for a data-fetching
	 * factor, and a non-null result is stored under the mode's auth mode. Modes without such a
	 * factor go to isModeAllowedInSetup. Password is marked permitted when no password factor was
	 * stored.
	 */
	private void setAuthModesManager(List<SignInPrimaryModes> modes, AuthModesManager modesManager) throws IAMException {
		List<Integer> fsMode = new ArrayList<>();
		RoutingPolicy policy = modesManager.getPolicy();
		// Here enforcement is based on the policy's allowed-modes value being valid, not on its
		// enforced primary modes list as in the legacy resolver.
		boolean hasAllowedModes = policy != null && IAMUtil.isValid(policy.getAllowedModes());
		List<String> allowedList = null;
		if(modes.contains(DEVICE) || modes.contains(PASSKEY)){
			UserPreference preference = user.getUserPreference();
			allowedList= preference!=null && preference.isTFAEnabled()? com.zoho.accounts.internal.util.Util.getConditionalPolicyMFAModeList(user):null;
			if (allowedList != null){
				// Stored on the manager so the factors can read the MFA restriction while they
				// fetch.
				modesManager.setAllowedList(allowedList);
			}
		}
		modesManager.setHasAllowedModes(hasAllowedModes);
		for(AccountsConstants.SignInPrimaryModes mode : modes) {
			if(mode.isAllowed(isOnPremise)) {
				if(AccountsConstants.IdentityProvider.SignInType.FEDERATED_SIGNIN == mode.getSigninType()) {
					AccountsConstants.IdentityProvider idp = null;
					if(Util.isCommonFSEnabledFor(mode.name()) && (idp = AccountsConstants.IdentityProvider.valueOfString(mode.name())) != null) {
						fsMode.add(idp.dbValue());
					}
					continue;
				}
				boolean hasMode = false;
				// Skips modes whose auth mode already has an entry; if two primary modes share an
				// auth mode, only the first is fetched, and the second is not recorded as
				// enforced.
				if(!modesManager.getModes().containsKey(mode.getAuthMode())) {
					AuthFactor simpleAuthFactor = AuthModesManager.getFactorForDataFetch(mode.getAuthMode());
					if(simpleAuthFactor != null) {
						
						AuthFactor[] authFactor = simpleAuthFactor.getAuthFactors(modesManager);
						if(authFactor != null) {
							hasMode = true;
							modesManager.setModePresent(true);
							modesManager.getModes().put(mode.getAuthMode(), authFactor);
						}
					}
					else
					{
						hasMode = isModeAllowedInSetup(mode, policy, modesManager);
					}
				}
				if(hasAllowedModes && hasMode) {
					modesManager.addEnforcedModes(mode.getPrimaryMode());
				}
			}
		}
		if(!fsMode.isEmpty()){
			modesManager.setFsList(fsMode);
			AuthFactor simpleAuthFactor = AuthModesManager.getFactorForDataFetch(AuthModes.federated);
			AuthFactor[] authFactor = simpleAuthFactor.getAuthFactors(modesManager);
			modesManager.getModes().put(AuthModes.federated, authFactor); 
		}
		// Same rule as the legacy path: a missing password factor leaves password marked as
		// permitted.
		if(modesManager.getModes().get(SignInPrimaryModes.PASSWORD.getAuthMode()) == null){
			modesManager.setPasswordAllowed();
		}
	}

	/**
	 * Hook for modes that have no data-fetch factor or no case in the legacy switch; it returns
	 * false here, and a subclass can override it to report and add such a mode.
	 */
	protected boolean isModeAllowedInSetup(AccountsConstants.SignInPrimaryModes mode, RoutingPolicy routingPolicy, AuthModesManager modesManager) throws IAMException {
		return false;
	}
	
	//returns secondary modes
	public AuthModesManager initMFAModes(List<String> enforcedModes) throws ResourceException, ICRESTException{
		
		// Builds the second-factor modes for this user; the primary mode taken from SignInParams,
		// when present, is passed to the manager.
		AccountsConstants.SignInPrimaryModes primaryModes = this.sp != null? this.sp.getPrimarySignInMode() : null;
		AuthModesManager modesManager = new AuthModesManager(user, AccountsInternalConst.AuthType.mfa, getPreference(AccountsInternalConst.AuthType.mfa), request, primaryModes);
		
		// The enforced-only load is attempted only when the user's own MFA preference, as a
		// string, is in the enforced list. For example, preference 3 with enforced ["3","5"]
		// qualifies. If that load finds data, only those modes are returned.
		if(enforcedModes != null && enforcedModes.contains(""+getPreference(AccountsInternalConst.AuthType.mfa))){
			if(loadEnforcedData(modesManager, enforcedModes)){
				return modesManager;
			}
		}
		boolean isSMSAllowed = IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.ALLOW_SMS_OPERATIONS.getName());
		if (AccountsConfiguration.ENABLE_AUTH_MODES_FETCH_FROM_LOOKUP_TABLE.toBooleanValue()) {
			List<AccountsConstants.MFAPreference> mfaList = getSigninSecondaryModes();
			// Marks OneAuth requests on the manager before the factors fetch.
			if(sp != null && sp.isOneAuthRequest()){//checking for OneAuth request
				modesManager.setOneAuthRequest(true);
			}
			if(IAMUtil.isValidCollection(mfaList)){
				for (AccountsConstants.MFAPreference mode : mfaList) {
					if (!modesManager.getModes().containsKey(mode.getAuthMode())) {
						AuthFactor simpleAuthFactor = AuthModesManager.getFactorForDataFetch(mode.getAuthMode());
						if (simpleAuthFactor != null) {
							// SMS is loaded only when the org allows it; EMAIL and PASSKEY are
							// never loaded as second factors on this path.
							if ((mode != AccountsConstants.MFAPreference.SMS || (mode == AccountsConstants.MFAPreference.SMS && isSMSAllowed)) && mode != AccountsConstants.MFAPreference.EMAIL && mode != AccountsConstants.MFAPreference.PASSKEY) {
								AuthFactor[] authFactor = simpleAuthFactor.getAuthFactors(modesManager);
								if (authFactor != null) {
									modesManager.setModePresent(true);
									modesManager.getModes().put(mode.getAuthMode(), authFactor);
								}
							}
						}
					}
				}
			}
		}else {
			// Legacy path: MyZoho devices, OneAuth devices, the verified totp key, two-factor
			// phone numbers, hardware keys, and, for OneAuth requests, a stored pass phrase.
			AccountsProto.Account.User.UserDevice[] devices = getMZADevicesData(user);
			if (devices != null) {
				modesManager.addMZADevices(devices);
			}

			AccountsProto.Account.User.UserDevice[] oadevices = getOneAuthDevicesData(user);
			if (oadevices != null) {
				modesManager.addOADevices(oadevices);
			}

			AccountsProto.Account.User.UserSecretKey usk = RestProtoUtil.GET(Accounts.getUserSecretKeyURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSECRETKEY.KEY_TYPE, AccountsInternalConst.TotpType.totp.getIntValue()).and(new Criteria(Accounts.RESOURCE.USERSECRETKEY.IS_VERIFIED, true))).build());
			if (usk != null) {
				modesManager.addTOTP(usk);
			}

			if(isSMSAllowed){
				AccountsProto.Account.User.UserMobile[] mobiles = PhoneUtil.getUserTFANumbers(user);
				if (mobiles != null) {
					modesManager.addMobile(mobiles);
				}
			}

			AccountsProto.Account.User.YubikeyRegistrationData yrd = Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.YUBIKEYREGISTRATIONDATA.KEY_TYPE, WebauthnConst.AuthenticatorKeyType.yubikey.getIntValue())).build().GET();
			if (yrd != null) {
				modesManager.addYubikey(yrd);
			}

			if(sp != null && sp.isOneAuthRequest()){//checking for OneAuth request
				AccountsProto.Account.User.OneAuthPreference preference = RestProtoUtil.GET(Accounts.getOneAuthPreferenceURI(user.getZaid(), user.getZuid()));
				if(preference != null && IAMUtil.isValid(preference.getPassPhrase())){
					modesManager.addPassPharse(preference);
				}
			}
		}

		// Exostar is added when the exostar.enabled configuration is true and the user carries the
		// IAM_EXO_PROPERTY property.
		if((boolean) AccountsConfiguration.getConfigurationTyped("exostar.enabled", false) && user.getProperties() != null && user.getProperties().containsKey("IAM_EXO_PROPERTY")){
			modesManager.addExoStar();
		}
		
		if(CSPersistenceAPIImpl.isRecoveryCodeExist(user, true)) {
			modesManager.addRecoveryCodes();
		}
		// Reports SMS operations as not allowed only when SMS is blocked and nothing else is
		// available; an empty manager is returned when SMS is allowed.
		if(!isSMSAllowed && !modesManager.isModePresent){
			throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(IAMStatusCode.StatusCode.SMS_OPERATIONS_NOT_ALLOWED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.SMS_OPERATIONS_NOT_ALLOWED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.CODE.OP121"));
		}
		// The request attribute is turned into a string, so a missing attribute is passed as
		// "null".
		DataCenterCustomImpl.getInstance().handleDCFallbackMFAModes(user,modesManager,String.valueOf(request.getAttribute("rec.primary.mode.identifier")));
		return modesManager;
	}
	
	/**
	 * Loads only the enforced MFA modes and returns true when at least one enforced factor was
	 * found. Recovery codes and pass phrases are added as enforced recovery modes but do not count
	 * toward that result, so they alone never make it true.
	 */
	public boolean loadEnforcedData(AuthModesManager modesManager, List<String> enforcedModes) throws ResourceException {
		if (enforcedModes != null) {
			List<Integer> enforcedOAModes = new ArrayList<>();
			List<Integer> enforcedMZAModes = new ArrayList<>();
			boolean enforcedDataExist = false;
			boolean isSMSAllowed = IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.ALLOW_SMS_OPERATIONS.getName());
			if (AccountsConfiguration.ENABLE_AUTH_MODES_FETCH_FROM_LOOKUP_TABLE.toBooleanValue()){
				List<AccountsConstants.MFAPreference> configuredMFAList = getSigninSecondaryModes();
				List<AccountsConstants.MFAPreference> mfaModes = new ArrayList<>();
				// Each enforced value is parsed and kept only if the user configured that MFA
				// mode. MyZoho and OneAuth device modes are split into their own lists for device
				// filtering.
				for (String enforcedMode : enforcedModes) {
					int mode = IAMUtil.getInt(enforcedMode);
					AccountsConstants.MFAPreference prefMode = AccountsConstants.MFAPreference.valueOfInt(mode);
					if (configuredMFAList != null){
						if (configuredMFAList.contains(prefMode)){
							mfaModes.add(prefMode);
						}
						if (MFAPreference.isMyzohoAppMode(mode) && configuredMFAList.contains(prefMode)) {
							enforcedMZAModes.add(mode);
						} else if (MFAPreference.isOneAuthAppMode(mode) && configuredMFAList.contains(prefMode)) {
							enforcedOAModes.add(mode);
						}
					}
				}

				AccountsProto.Account.User.UserDevice[] devices = null;

				if (enforcedMZAModes.size() > 0) {
					devices = DeviceAuthFactor.getEnforcedMZADevices(enforcedMZAModes,modesManager);
					if (devices != null) {
						modesManager.addMZADevices(devices);
						enforcedDataExist = true;
					}
				}
				if (enforcedOAModes.size() > 0) {
					devices = OneAuthFactor.getEnforcedOneAuthDevicesData(enforcedOAModes,modesManager);
					if (devices != null) {
						modesManager.addOADevices(devices);
						enforcedDataExist = true;
					}
				}

				if (!mfaModes.isEmpty()){
					for (AccountsConstants.MFAPreference enforcedMode : mfaModes){
						AuthFactor simpleAuthFactor = AuthModesManager.getFactorForDataFetch(enforcedMode.getAuthMode());
						if (simpleAuthFactor != null) {
							if (!modesManager.getModes().containsKey(enforcedMode.getAuthMode())) {
								if ((enforcedMode != AccountsConstants.MFAPreference.SMS || (enforcedMode == AccountsConstants.MFAPreference.SMS && isSMSAllowed)) && enforcedMode != AccountsConstants.MFAPreference.EMAIL && enforcedMode != AccountsConstants.MFAPreference.PASSKEY) {
									AuthFactor[] authFactor = simpleAuthFactor.getAuthFactors(modesManager);
									if (authFactor != null) {
										enforcedDataExist = true;
										modesManager.setModePresent(true);
										modesManager.getModes().put(enforcedMode.getAuthMode(), authFactor);
										// Records the mode's database value so the manager knows
										// which found modes were enforced.
										modesManager.addEnforcedModes(enforcedMode.dbValue());
									}
								}
							}
						}
					}
				}
			}
			else {
				// Legacy path: no user-configuration filter; each enforced value is checked
				// against the user's stored credentials directly.
				for (String enforcedMode : enforcedModes) {
					int mode = IAMUtil.getInt(enforcedMode);
					if (MFAPreference.isMyzohoAppMode(mode)) {
						enforcedMZAModes.add(mode);
					} else if (MFAPreference.isOneAuthAppMode(mode)) {
						enforcedOAModes.add(mode);
					}
				}

				AccountsProto.Account.User.UserDevice[] devices = null;
				if (enforcedMZAModes.size() > 0) {
					devices = getEnforcedMZADevices(user, enforcedMZAModes,modesManager);
					if (devices != null) {
						modesManager.addMZADevices(devices);
						enforcedDataExist = true;
					}
				}

				if (enforcedOAModes.size() > 0) {
					devices = getEnforcedOneAuthDevicesData(user, enforcedOAModes,modesManager);
					if (devices != null) {
						modesManager.addOADevices(devices);
						enforcedDataExist = true;
					}
				}

				if (enforcedModes.contains(String.valueOf(MFAPreference.TOTP.dbValue()))) {
					AccountsProto.Account.User.UserSecretKey usk = RestProtoUtil.GET(Accounts.getUserSecretKeyURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSECRETKEY.KEY_TYPE, AccountsInternalConst.TotpType.totp.getIntValue()).and(new Criteria(Accounts.RESOURCE.USERSECRETKEY.IS_VERIFIED, true))).build());
					if (usk != null) {
						modesManager.addTOTP(usk);
						modesManager.addEnforcedModes(MFAPreference.TOTP.dbValue());
						enforcedDataExist = true;
					}
				}

				if (enforcedModes.contains(String.valueOf(MFAPreference.SMS.dbValue())) && isSMSAllowed) {
					AccountsProto.Account.User.UserMobile[] mobiles = PhoneUtil.getUserTFANumbers(user);
					if (mobiles != null) {
						modesManager.addMobile(mobiles);
						modesManager.addEnforcedModes(MFAPreference.SMS.dbValue());
						enforcedDataExist = true;
					}
				}

				if (enforcedModes.contains(String.valueOf(MFAPreference.HARDWARE_KEY.dbValue()))) {
					AccountsProto.Account.User.YubikeyRegistrationData yrd = Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.YUBIKEYREGISTRATIONDATA.KEY_TYPE, WebauthnConst.AuthenticatorKeyType.yubikey.getIntValue())).build().GET();
					if (yrd != null) {
						enforcedDataExist = true;
						modesManager.addYubikey(yrd);
						modesManager.addEnforcedModes(MFAPreference.HARDWARE_KEY.dbValue());
					}
				}
			}

			// Compared with the exact string "true", so any other configured value disables
			// Exostar here.
			if ("true".equals(AccountsConfiguration.getConfiguration("exostar.enabled", "false")) && enforcedModes.contains(String.valueOf(MFAPreference.EXO_STAR.dbValue())) && user.getProperties() != null && user.getProperties().containsKey("IAM_EXO_PROPERTY")) {
				enforcedDataExist = true;
				modesManager.addExoStar();
				modesManager.addEnforcedModes(MFAPreference.EXO_STAR.dbValue());
			}

			// Recovery codes and pass phrases are not offered while the operation itself is a
			// recovery.
			if(modesManager.authType != AccountsConstants.UserOperation.RECOVERY){
				if (CSPersistenceAPIImpl.isRecoveryCodeExist(user, true)) {
					modesManager.addRecoveryCodes();
					modesManager.addEnforcedRecoveryModes(MFAPreference.RECOVERY_CODE.dbValue());

				}
				if(sp != null && sp.isOneAuthRequest()){//checking for OneAuth request
					AccountsProto.Account.User.OneAuthPreference preference = RestProtoUtil.GET(Accounts.getOneAuthPreferenceURI(user.getZaid(), user.getZuid()));
					if(preference != null && IAMUtil.isValid(preference.getPassPhrase())){
						modesManager.addPassPharse(preference);
						modesManager.addEnforcedRecoveryModes(MFAPreference.PASS_PHRASE.dbValue());
					}
				}
			}



			if (enforcedDataExist) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Logs a ResourceException and returns null, which every caller treats as "no devices".
	 */
	public AccountsProto.Account.User.UserDevice[] getMZADevicesData(User user) {
		try {
			return UserDeviceUtil.getMFAUserDevice(user);
		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING, "Exception while getting Devices data", e);
			return null;
		}
	}

	/**
	 * Keeps biometric devices when biometric is enforced and non-biometric devices when the app
	 * mode is enforced, and marks the matching mode enforced for each kept device. For example,
	 * enforced [MYZOHO_APP] with one biometric and one plain device keeps only the plain device.
	 */
	public AccountsProto.Account.User.UserDevice[] getEnforcedMZADevices(User user, List<Integer> enforcedMZAModes, AuthModesManager modesManager) {
		try {
			AccountsProto.Account.User.UserDevice[] devices = UserDeviceUtil.getMFAUserDevice(user);
			if( devices == null) {
				return null;
			}
			List<AccountsProto.Account.User.UserDevice> mzaDevices = new ArrayList<>();
			boolean isBioMetricEnforced =  enforcedMZAModes.contains(MFAPreference.MYZOHO_BIOMETRIC.dbValue());
			boolean isDeviceEnforced = enforcedMZAModes.contains(MFAPreference.MYZOHO_APP.dbValue()) ;
			for(AccountsProto.Account.User.UserDevice device:devices) {
				if(isBioMetricEnforced && AccountsInternalConst.BioType.isBio(device.getBioType())) {
					modesManager.addEnforcedModes(MFAPreference.MYZOHO_BIOMETRIC.dbValue());
					mzaDevices.add(device);
				} else if(isDeviceEnforced && !AccountsInternalConst.BioType.isBio(device.getBioType())) {
					modesManager.addEnforcedModes(MFAPreference.MYZOHO_APP.dbValue());
					mzaDevices.add(device);
				}
			}
			// Returns null rather than an empty array, so callers can rely on a single null check.
			return mzaDevices.size() > 0 ? mzaDevices.toArray(new AccountsProto.Account.User.UserDevice[mzaDevices.size()]) : null;
		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING, "Exception while getting MZA Devices data", e);
			return null;
		}
	}

	/**
	 * Fetches verified devices whose app version is null or "1.0", then keeps only those set up in
	 * a OneAuth mode. ONEAUTH_TOTP devices are dropped when the user has no verified oneauth
	 * secret key.
	 */
	public AccountsProto.Account.User.UserDevice[] getOneAuthDevicesData(User user) {
		try {
			List<String> appVersion = new ArrayList<>();
			appVersion.add(null);
			appVersion.add("1.0");
			Criteria c = new Criteria(Accounts.RESOURCE.USERDEVICE.APP_VERSION, Criteria.Comparator.IN, appVersion).and(Accounts.RESOURCE.USERDEVICE.IS_VERIFIED, true);
			AccountsProto.Account.User.UserDevice[] oneAuthDevices = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(c).build().GETS();
			if(oneAuthDevices == null)  {
				return null;
			}
			// Removal happens on a LinkedList copy while the loop walks the original array, so
			// dropping a device does not disturb the iteration.
			List<AccountsProto.Account.User.UserDevice> oaDevices = new LinkedList<>(Arrays.asList(oneAuthDevices));
			for(AccountsProto.Account.User.UserDevice device : oneAuthDevices) {
				if(!AccountsConstants.MFAPreference.isOneAuthAppMode(device.getSetupMode())) {
					oaDevices.remove(device);
				} else if(AccountsConstants.MFAPreference.ONEAUTH_TOTP.dbValue() == device.getSetupMode()){
					// The secret key query runs once for each ONEAUTH_TOTP device.
					UserSecretKey usk = RestProtoUtil.GET(Accounts.getUserSecretKeyURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSECRETKEY.IS_VERIFIED, true).and(Accounts.RESOURCE.USERSECRETKEY.KEY_TYPE, AccountsInternalConst.TotpType.oneauth.getIntValue())).build());
					if(usk == null) {
						oaDevices.remove(device);
					}
				}
			}
			return oaDevices.size() > 0 ? oaDevices.toArray(new AccountsProto.Account.User.UserDevice[oaDevices.size()]) : null;
		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING, "Exception while getting One Auth Devices data", e);
			return null;
		}
	}

	/**
	 * Same device query as getOneAuthDevicesData, but keeps only devices whose setup mode is in
	 * the enforced list, and marks each kept mode as enforced on the manager.
	 */
	public AccountsProto.Account.User.UserDevice[] getEnforcedOneAuthDevicesData(User user, List<Integer> enforcedOAModes, AuthModesManager modesManager) {
		try {
			List<String> appVersion = new ArrayList<>();
			appVersion.add(null);
			appVersion.add("1.0");
			Criteria c = new Criteria(Accounts.RESOURCE.USERDEVICE.APP_VERSION, Criteria.Comparator.IN, appVersion).and(Accounts.RESOURCE.USERDEVICE.IS_VERIFIED, true);
			AccountsProto.Account.User.UserDevice[] oneAuthDevices = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(c).build().GETS();
			if(oneAuthDevices == null) {
				return null;
			}
			List<AccountsProto.Account.User.UserDevice> oaDevices = new ArrayList<>();
			for(AccountsProto.Account.User.UserDevice device : oneAuthDevices) {
				if(enforcedOAModes.contains(device.getSetupMode()) && AccountsConstants.MFAPreference.isOneAuthAppMode(device.getSetupMode())){
					if (AccountsConstants.MFAPreference.ONEAUTH_TOTP.dbValue() == device.getSetupMode()) {
						AccountsProto.Account.User.UserSecretKey usk = RestProtoUtil.GET(Accounts.getUserSecretKeyURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSECRETKEY.IS_VERIFIED, true).and(Accounts.RESOURCE.USERSECRETKEY.KEY_TYPE, AccountsInternalConst.TotpType.oneauth.getIntValue())).build());
						if(usk == null) {
							// A ONEAUTH_TOTP device with no verified oneauth key is skipped and
							// its mode is not marked enforced.
							continue;
						}
					}
					modesManager.addEnforcedModes(device.getSetupMode());
					oaDevices.add(device);
				} 
			}
			return oaDevices.size() > 0 ? oaDevices.toArray(new AccountsProto.Account.User.UserDevice[oaDevices.size()]) : null;
		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING, "Exception while getting One Auth Devices data", e);
			return null;
		}
	}

	

	/**
	 * Chooses the modes offered for re-authentication, as filtered JSON. Tried in order: org MFA
	 * policy modes, then routing-policy primary modes, then all enabled MFA modes, then plain
	 * primary modes, then password recovery modes. Each later step runs only when the earlier ones
	 * produced null.
	 */
	public JSONObject initReauthModes(String loginId) throws ResourceException, ICRESTException {
		boolean routingPolicyEnabled = "true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue());
		JSONObject modesJson = null;
		boolean reauthFallBackModesEnabled = AccountsConfiguration.REAUTH_FALLBACK_MODES_ENABLED.toBooleanValue();
		if((boolean)AccountsConfiguration.getConfigurationTyped("enable.new.reauth.modes",false)) {
			if (user.isOrgUser()) {
				List<String> enforcedMFAModes = null;
				if (user.getUserPreference()!=null && user.getUserPreference().isTFAEnabled()) {
					enforcedMFAModes = new ArrayList<>();
					// The MFA policy comes from the conditional routing policy when routing policy
					// flow is on, otherwise from the auth domain.
					AccountsProto.Account.AuthDomain.MFAPolicy mfaPolicy = routingPolicyEnabled ? com.zoho.accounts.internal.util.Util.getConditionalPolicyMFAMode(user) : Util.getUserAuthDomainMFAPolicy(user);
					if (mfaPolicy != null) {
						String enforcedModes = mfaPolicy.getAllowedModes();
						if (IAMUtil.isValid(enforcedModes)) {
							for (String mfaMode : enforcedModes.split(",")) {
								// Only enabled MFA modes from the policy's comma-separated list
								// are kept.
								if (AccountsConstants.MFAPreference.valueOfInt(IAMUtil.getInt(mfaMode)).isEnabled()) {
									enforcedMFAModes.add(mfaMode);
								}
							}

						AuthModesManager mfaModesManager = initMFAModes(enforcedMFAModes);
						// Fallback sign-in modes are added only if the MFA modes already include
						// one valid for re-authentication and the fallback switch is on.
						if (isValidMFAReauthModesPresent(mfaModesManager) && reauthFallBackModesEnabled) {
							initDynamicReauthModes(mfaModesManager, validateDynamicModes(enforcedMFAModes), loginId);
						}
						modesJson = filterReauthModes(mfaModesManager.toJsonString(), AccountsInternalConst.AuthType.mfa, true);
						}
					}
				}
				// With no usable MFA JSON, an org user's enforced routing-policy primary modes are
				// tried next.
				if (modesJson == null) {
					AuthModesManager enforcedPrimaryModesManager = getEnforcedPrimaryModes(loginId,IAMUtil.TokenType.SIGNIN_TOKEN);
					modesJson = enforcedPrimaryModesManager!=null ? filterReauthModes(enforcedPrimaryModesManager.toJsonString(), AccountsInternalConst.AuthType.primary, true) : null;
				}
			}
			// Users without an org-specific result who have two-factor enabled get every enabled
			// MFA mode, with the system-wide dynamic fallback list.
			if (modesJson == null) {
				if (user.getUserPreference()!=null && user.getUserPreference().isTFAEnabled()) {
					List<String> enforcedMFAModes = AccountsConstants.MFAPreference.getAllEnabledMFAModesStrList();
					AuthModesManager mfaModesManager = initMFAModes(enforcedMFAModes);
					if (isValidMFAReauthModesPresent(mfaModesManager) && reauthFallBackModesEnabled) {
						initDynamicReauthModes(mfaModesManager, getAllowedDynamicModes(), loginId);
					}
					modesJson = filterReauthModes(mfaModesManager.toJsonString(), AccountsInternalConst.AuthType.mfa, false);
				}
			}
		}
		if (modesJson == null) {
			if (routingPolicyEnabled) {
				modesJson = initNewPrimaryModes(loginId).toJsonString();
			}else {
				modesJson = initPrimaryModesManager(loginId).toJsonString();
			}
			// Primary-mode JSON goes through the same filter; a null result means no mode was
			// valid for re-authentication.
			modesJson = filterReauthModes(modesJson, AccountsInternalConst.AuthType.primary,false);
		}
		if (modesJson == null) {
				// Last resort: password recovery modes for the current request's user, taken from
				// IAMUtil rather than the user field.
				RecoveryModes modes = new RecoveryModes(IAMUtil.getCurrentUser(),IAMUtil.getCurrentRequest());
				modesJson=modes.initRecoveryPrimaryModes(IAMUtil.getCurrentUser().getZuid(),AccountsInternalConst.RecoveryType.password);
		}
		return modesJson;
	}

	/**
	 * True when the manager has a mode and at least one entry in allowed_modes passes
	 * isValidReauthMode; a failure building the JSON is logged and counts as false.
	 */
	private boolean isValidMFAReauthModesPresent(AuthModesManager mfaModesManager) {
		try {
			if (mfaModesManager.isModePresent) {
				JSONObject mfaJson = mfaModesManager.toJsonString();
				if (mfaJson != null) {
					JSONArray arr = mfaJson.getJSONArray("allowed_modes");
					for (Object mode : arr) {
						if (isValidReauthMode(mode, AccountsInternalConst.AuthType.mfa, mfaJson)) {
							return true;
						}
					}
				}
			}
		}catch (IAMException e) {
			LOGGER.log(Level.WARNING,"Exception while getting the JSON from modes manager ",e);
		}
		return false;
	}

	/**
	 * Adds fallback primary modes to an MFA manager. On the lookup-table path, each fallback mode
	 * the user configured is fetched with the manager's fallback flag on. On the legacy path,
	 * passkey and MyZoho devices are fetched directly. A confirmed email matching the login or
	 * contact email is added on both paths.
	 */
	private void initDynamicReauthModes( AuthModesManager mfaModesManager, List<SignInPrimaryModes> allowedDynamicModes, String loginId) throws IAMException {
		try{
			if(AccountsConfiguration.REAUTH_FALLBACK_MODES_ENABLED.toBooleanValue()) {
				if (allowedDynamicModes != null) {
					if (AccountsConfiguration.ENABLE_AUTH_MODES_FETCH_FROM_LOOKUP_TABLE.toBooleanValue()) {
						List<SignInPrimaryModes> modes = getSigninPrimaryModes();
						for (AccountsConstants.SignInPrimaryModes mode : allowedDynamicModes) {
							if (modes.contains(mode)) {
								mfaModesManager.setIsFallBackReauthMode(true);
								// The fetched factors are stored under the mode's auth mode even
								// if the factor returns null.
								AuthFactor[] authFactor = AuthModesManager.getFactorForDataFetch(mode.getAuthMode()).getAuthFactors(mfaModesManager);
								mfaModesManager.getModes().put(mode.getAuthMode(), authFactor);
							}
						}
					} else {
						if (allowedDynamicModes.contains(PASSKEY) && (notAvailableModes == null || !notAvailableModes.contains(PASSKEY))) {
							AccountsProto.Account.User.YubikeyRegistrationData yrd = RestProtoUtil.GET(Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.YUBIKEYREGISTRATIONDATA.KEY_TYPE, WebauthnConst.AuthenticatorKeyType.passkey.getIntValue())).build());
							if (yrd != null) {
								mfaModesManager.addPasskey(yrd);
							} else {
								addToUnavailblePrimaryModes(PASSKEY);
							}
						}
						// Devices are fetched only when the MFA step has not already loaded them
						// under the same auth mode.
						if (allowedDynamicModes.contains(DEVICE) && mfaModesManager.getModes().get(DEVICE.getAuthMode()) == null) {
							AccountsProto.Account.User.UserDevice[] devices = getMZADevicesData(user);
							if (devices != null) {
								mfaModesManager.addMZADevices(devices);
							}
						}
					}
				}
				String email = IAMUtil.isValidEmailId(loginId) ? loginId : user.getContactEmail();
				if (email != null && SigninUtil.isCurrentModeAllowedForSignin(AccountsConstants.AuthModes.email)) {
					List<UserEmail> emails = user.getConfirmedEmailIds();
					if (emails.size() > 0) {
						for (UserEmail userEmail : emails) {
							if (userEmail.getEmailId().equalsIgnoreCase(email)) {
								mfaModesManager.addEmail(new UserEmail[]{userEmail});
								break;
							}
						}
					}
				}
			}
		}finally {
			// Resets the fallback flag even if a fetch throws, so the manager is not left in
			// fallback mode.
			mfaModesManager.setIsFallBackReauthMode(false);
		}
	}

	/**
	 * Parses reauth.fallback.modes, defaulting to the passkey, email OTP and device primary
	 * numbers, and caches the result statically with double-checked locking. Later configuration
	 * changes are not picked up. When the fallback switch is off, whatever is cached is returned,
	 * which is null if it was never built.
	 */
	private List<SignInPrimaryModes> getAllowedDynamicModes() {
		if(AccountsConfiguration.REAUTH_FALLBACK_MODES_ENABLED.toBooleanValue()) {
			if (allowedDynamicModes == null) {
				synchronized (SignInModes.class) {
					if (allowedDynamicModes == null) {
						allowedDynamicModes = new ArrayList<>();
						final String[] fallBackModes = AccountsConfiguration.getConfiguration("reauth.fallback.modes", PASSKEY.getPrimaryMode() +"," + EMAIL_OTP.getPrimaryMode() + "," + DEVICE.getPrimaryMode()).split(",");
						for (String modes : fallBackModes) {
							allowedDynamicModes.add(AccountsConstants.SignInPrimaryModes.valueOfInt(IAMUtil.getInt(modes)));
						}
					}
				}
			}
		}
		return allowedDynamicModes;

	}

	/**
	 * Builds one email entry: a morphed address for display, the primary flag, and an encrypted
	 * copy under e_email. If encryption fails, e_email is left out and the failure is logged.
	 */
	private JSONObject toEmailJSON(UserEmail email){
		if( email != null ){
			JSONObject allowdModes = new JSONObject();
			allowdModes.put(AccountsConstants.AuthModes.email.name(), SigninUtil.getMorphedEmail(email.getEmailId()));
			allowdModes.put("isPrimary", email.isPrimary());
			try {
				allowdModes.put("e_email", CryptoUtil.EAREncrypt("accounts.ear.secret.label",email.getEmailId(),false));
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE,"Exception while encrypting email");
			}
			return allowdModes;
		}
		return null;
	}

	/**
	 * When the single email entry is not the primary address (a missing flag counts as primary),
	 * its data is replaced by all valid confirmed addresses of the current user, and count is
	 * updated to match.
	 */
	private JSONObject getValidEmailID(JSONObject modesJson) {
		boolean isPrimary = false;
		JSONArray data = null;
		isPrimary = modesJson.getJSONObject("email").getJSONArray("data").getJSONObject(0).optBoolean("isPrimary", true);
		if(!isPrimary) {
			data = new JSONArray();
			ArrayList<UserEmail> emails = IAMUtil.getCurrentUser().getConfirmedEmailIds();
			if(emails != null) {
				for(UserEmail ue : emails) {
					if( IAMUtil.isValidEmailId(ue.getEmailId())){
						data.put(toEmailJSON(ue));
					}
				}
				JSONObject modeJson = modesJson.getJSONObject("email");
				modeJson.put("count", data.length());
				modeJson.put("data", data);

			}
		}
		return modesJson;
	}


	
	/**
	 * Filters mode JSON for re-authentication. A lone primary mode is returned as is, after the
	 * email expansion above. Otherwise email entries on Zoho-hosted or blocked domains are
	 * removed, and a new JSON is built holding only valid modes. It returns null when no mode
	 * survives.
	 */
	private JSONObject filterReauthModes(JSONObject modesJson, AccountsInternalConst.AuthType authType, boolean isEnforcedMode) {
		if (modesJson != null) {
			JSONArray arr = modesJson.getJSONArray("allowed_modes");
			if(arr.length() == 1 && authType == AccountsInternalConst.AuthType.primary) {
				var authMode = arr.get(0).toString();
				if(AccountsConstants.AuthModes.email.name().equals(authMode)){
					modesJson = getValidEmailID(modesJson);
				}
				return modesJson;
			}
			if (modesJson.has(AuthModes.email.name())) {
				Iterator<Object> emailDataIterator = modesJson.getJSONObject(AuthModes.email.name()).getJSONArray("data").iterator();
				while (emailDataIterator.hasNext()) {
					JSONObject emailJsonObj = (JSONObject) emailDataIterator.next();
					String encryptedEmail = emailJsonObj.getString("e_email");
					// Entries with an empty encrypted value are kept without a domain check.
					if (IAMUtil.isValid(encryptedEmail)) {
						try {
							String decryptEmail = CryptoUtil.EARDecrypt("accounts.ear.secret.label", encryptedEmail, false);
							User user = IAMUtil.getCurrentUser();
							String domain = IAMUtil.getDomainFromEmail(decryptEmail);
							boolean isZohoHostedMail = IAMUtil.isEmailHavingBlockedEmailDomain(decryptEmail);
							// For org users outside the client portal, a domain also counts as
							// hosted when it is a verified org domain with mail hosting.
							if (!isZohoHostedMail && user.isOrgUser() && !DataHandler.getInstance().isClientPortal()) {
								OrgDomain orgDomain = Util.ORGAPI.getOrgDomain(domain);
								isZohoHostedMail = orgDomain != null && orgDomain.isVerified() && Util.isDomainHostedWithMail(domain);
							}
							if (isZohoHostedMail) {
								emailDataIterator.remove();
							}
						} catch (Exception e) {
							LOGGER.log(Level.WARNING, "Exception while decrypting email", e);
						}
					}
				}
				int count = modesJson.getJSONObject(AuthModes.email.name()).getJSONArray("data").length();
				if (count == 0) {
					// The email key is dropped when no address is left, which then makes
					// isValidReauthMode reject the email mode.
					modesJson.remove(AuthModes.email.name());
				} else {
					modesJson.getJSONObject(AuthModes.email.name()).put("count", count);
				}
			}
			JSONObject modes = new JSONObject();
			JSONArray allowedPrimaryModes = new JSONArray();
			for (Object mode : arr) {
				if (isValidReauthMode(mode, authType, modesJson)) {
					allowedPrimaryModes.put(mode);
					modes.put(mode.toString(), modesJson.opt(mode.toString()));
				}
			}
			if(allowedPrimaryModes.length() == 0){
				return null;
			}
			modes.put("allowed_modes", allowedPrimaryModes);
			modesJson = modes;
		}
		return modesJson;
	}

	/**
	 * Email needs its data key to still be present. Passkey is excluded while
	 * REAUTH_PASSKEY_DISABLED is on. Recovery codes are never valid. OTP is valid for primary
	 * modes, and for MFA only when reauth.mfa.sms.allowed is true.
	 */
	private boolean isValidReauthMode(Object mode, AccountsInternalConst.AuthType authType, JSONObject modesJson) {
		return ((!mode.equals(AuthModes.email.name()) || modesJson.has(AuthModes.email.name())) && (!AccountsConfiguration.REAUTH_PASSKEY_DISABLED.toBooleanValue() || !mode.equals(AuthModes.passkey.name())) && !mode.equals(AuthModes.recoverycode.name())
				&& (!AuthModes.otp.name().equals(mode) || (AuthModes.otp.name().equals(mode) && (authType == AccountsInternalConst.AuthType.primary ||
						(authType == AccountsInternalConst.AuthType.mfa && (boolean) AccountsConfiguration.getConfigurationTyped("reauth.mfa.sms.allowed", false))))));
	}

	/**
	 * Returns the system fallback modes that an enabled policy also enforces, in the system list's
	 * order, or null when the policy is unusable or nothing overlaps.
	 */
	private List<SignInPrimaryModes> validateEnforcedDynamicModes(RoutingPolicy policy) {
		List<SignInPrimaryModes> policyEnforceMode = null;
		if(policy != null && policy.isEnabled() && (policyEnforceMode = policy.getEnforcedSigninPrimaryModes()) != null){
			List<SignInPrimaryModes> dynamicModesList = null;
			List<SignInPrimaryModes> systemAllowedDynamicModes = getAllowedDynamicModes();
			if(systemAllowedDynamicModes != null){
				for(SignInPrimaryModes mode : systemAllowedDynamicModes){
					if(policyEnforceMode.contains(mode)){
						if(dynamicModesList == null){
							dynamicModesList = new ArrayList<>();
						}
						dynamicModesList.add(mode);
					}
				}
			}
			return dynamicModesList;
		}
		return null;
	}

	/**
	 * An enforced MFA list containing passkey yields the full system fallback list. Otherwise the
	 * parent's OLD_SAML policy is tried first, for orgs that inherit partner SAML, then each
	 * allowed routing policy. The first non-null overlap wins.
	 */
	private List<SignInPrimaryModes> validateDynamicModes(List<String> mfaEnforcedModes) throws ResourceException {
		if(mfaEnforcedModes != null && mfaEnforcedModes.contains(""+MFAPreference.PASSKEY.dbValue())){
			return getAllowedDynamicModes();
		}
		List<SignInPrimaryModes> allowedDynamicModes = null;
		OrgPolicy orgPolicy = user.isOrgUser() ? Util.ORGAPI.getOrgPolicy(AccountsUtil.getLong(user.getZoid())) : null;
		if(orgPolicy != null && orgPolicy.isPartnerSamlConfigInherited()){
			long parentZAID = Util.getParentZAID(AccountsUtil.getLong(user.getZoid()));
			if(parentZAID != -1) {
				RoutingPolicy oldSamlPolicy = Util.routingPolicyAPI.getRoutingPolicy(String.valueOf(parentZAID), ConditionalPolicy.DefaultPolicy.OLD_SAML.getPolicyId());
				if((allowedDynamicModes = validateEnforcedDynamicModes(oldSamlPolicy)) != null){
					return allowedDynamicModes;
				}
			}
		}
		List<String> allowedPolicy = ConditionalAccessUtil.getAllowedRoutingPolicy(user);
		if(allowedPolicy != null && !allowedPolicy.isEmpty()) {
			for(String policyId : allowedPolicy){
				RoutingPolicy policy = Util.routingPolicyAPI.getRoutingPolicy(user.getZaid(), policyId);
				if((allowedDynamicModes = validateEnforcedDynamicModes(policy)) != null){
					return allowedDynamicModes;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the manager from the first enabled policy that produces any mode, or null. The
	 * parent's OLD_SAML policy is tried first. Allowed routing policies are tried next, but only
	 * those whose client apps include the token type's client app.
	 */
	private AuthModesManager getEnforcedPrimaryModes(String loginId,IAMUtil.TokenType tokenType) throws ResourceException {
		AuthModesManager modesManager;
		// Uses the cached primary default preference, so the preference record is fetched at most
		// once per instance.
		int defaultPref = getPreference(AccountsInternalConst.AuthType.primary);
		OrgPolicy orgPolicy = user.isOrgUser() ? Util.ORGAPI.getOrgPolicy(AccountsUtil.getLong(user.getZoid())) : null;
		if(orgPolicy != null && orgPolicy.isPartnerSamlConfigInherited()) {
			long parentZAID = Util.getParentZAID(AccountsUtil.getLong(user.getZoid()));
			if (parentZAID != -1) {
				//perform policy validation
				RoutingPolicy policy = Util.routingPolicyAPI.getRoutingPolicy(String.valueOf(parentZAID), ConditionalPolicy.DefaultPolicy.OLD_SAML.getPolicyId());
				if (policy != null && policy.isEnabled()) {
					modesManager = AccountsConfiguration.ENABLE_AUTH_MODES_FETCH_FROM_LOOKUP_TABLE.toBooleanValue() ? getAuthModesManager(loginId, defaultPref, policy, getSigninPreference()) : getAuthModesManager(loginId, defaultPref, policy);
					if (modesManager.isModePresent) {
						return modesManager;
					}
				}
			}
		}
		List<String> allowedPolicy = ConditionalAccessUtil.getAllowedRoutingPolicy(user);
		if(allowedPolicy != null && !allowedPolicy.isEmpty()){
			for(String policyId : allowedPolicy){
				RoutingPolicy policy = Util.routingPolicyAPI.getRoutingPolicy(user.getZaid(), policyId);
				if(policy != null && policy.isEnabled() && policy.getClientApps().contains(tokenType.getClientApp())){
					modesManager = AccountsConfiguration.ENABLE_AUTH_MODES_FETCH_FROM_LOOKUP_TABLE.toBooleanValue() ? getAuthModesManager(loginId, defaultPref, policy, getSigninPreference()) : getAuthModesManager(loginId, defaultPref, policy);
					if(modesManager.isModePresent){
						return modesManager;
					}
				}
			}
		}
		return null;
	}


	/**
	 * Filters and orders emails for display, capped at three. It skips an address when it has a
	 * blocked domain and a local part equal to the Zoho ID, when it is a Zoho email, or when its
	 * domain is hosted with Zoho mail (or under DC migration for migrated accounts). The primary
	 * address is moved to the front.
	 */
	public List<UserEmail> orderMailIds(List<UserEmail> emails) {
		List<UserEmail> remails = new ArrayList<UserEmail>();
		for(UserEmail email : emails) {
			String[] emailsplit = email.getEmailId().split("@");
			// && binds tighter than ||, so the local-part check applies only together with the
			// blocked-domain check.
			if(IAMUtil.isEmailHavingBlockedEmailDomain(email.getEmailId()) && emailsplit[0].equalsIgnoreCase(user.getZohoID()) || email.isZohoEmail() || 
					(user.isDCMigratedAccount() ?
							Util.isDomainUnderDCMigration(IAMUtil.getDomainFromEmail(MailUtil.getSourceDCEmail(email.getEmailId())))
							: Util.isDomainHostedWithZohoMail(IAMUtil.getDomainFromEmail(email.getEmailId())))) {
				continue;
			}
			if(email.isPrimary())
			{
				// Inserting at index 0 puts the primary first. For example, [a, b(primary), c, d]
				// becomes [b, a, c, d] and then [b, a, c] after the cap.
				remails.add(0, email);
				continue;
			}
			remails.add(email);
		}

		if( remails.size() > 3) {
			// Returns a subList view of the working list, not a separate copy.
			return remails.subList(0, 3);
		}
		return remails;
	}
	
	/**
	 * Primary preference is read once and cached in defaultpreference; the MFA preference is read
	 * from the user preference on every call. A missing preference or any exception gives -1.
	 */
	public int getPreference(AccountsInternalConst.AuthType type) {
		try {
			if(AccountsInternalConst.AuthType.primary == type) {
				if(defaultpreference == Integer.MIN_VALUE) {
					AccountsProto.Account.User.SigninPreference signinPref = getSigninPreference();
					defaultpreference = signinPref != null ? signinPref.getDefaultPreference() : -1;
				}
				return defaultpreference;
			}
			else {
				UserPreference userpref = user.getUserPreference();
				if(userpref == null) {
					return -1;
				}
				return userpref.getTFAPrefOption();
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while getting user signin preference", e);
		}
		return -1;
	}
	
	public AccountsProto.Account.User.SigninPreference getSigninPreference() {
		if(user != null) {
			try {
				if(!isPreferenceFetched){
					// isPreferenceFetched is set only after a successful GET, so a
					// ResourceException leaves it false and the next call tries again.
					signInPreference = Accounts.getSigninPreferenceURI(user.getZaid(), user.getZuid()).GET();
					isPreferenceFetched = true;
				}
			} catch (ResourceException e) {
				LOGGER.log(Level.WARNING,"Exception while getting user signin preference",e);
			}
		}
		// With a null user nothing is fetched and the cached value, initially null, is returned.
		return signInPreference;
	}

	private void addToUnavailblePrimaryModes(SignInPrimaryModes mode) {
		// Recorded only when enable.reauth.fallback.modes is on (default true); the same mode can
		// be added more than once.
		if((boolean)AccountsConfiguration.getConfigurationTyped("enable.reauth.fallback.modes",true)) {
			if(notAvailableModes == null) {
				notAvailableModes = new ArrayList<>();
			}
			notAvailableModes.add(mode);
		}
	}

	/**
	 * Maps allowed primary mode numbers to federated identity provider database values. Null input
	 * returns null, meaning no restriction. Values that match no mode, ZOHO itself and
	 * non-federated providers are skipped, so a list without federated modes returns an empty list
	 * that blocks federated lookup.
	 */
	public static List<Integer> getAllowedFederatedIDPs(List<String> allowedPrimaryModes){
		if (allowedPrimaryModes == null) {
			return null;
		}
		List<Integer> allowedFedIDPsList = new ArrayList<>();
		for(String allowedMode : allowedPrimaryModes){
			SignInPrimaryModes spm = SignInPrimaryModes.valueOfInt(IAMUtil.getInt(allowedMode));
			if(spm != null && (spm.getIDP() != AccountsConstants.IdentityProvider.ZOHO && spm.getIDP().getSigninType() == AccountsConstants.IdentityProvider.SignInType.FEDERATED_SIGNIN)){
				allowedFedIDPsList.add(spm.getIDP().dbValue());
			}
		}
		return allowedFedIDPsList;
	}

}
