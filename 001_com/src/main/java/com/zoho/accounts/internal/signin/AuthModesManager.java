package com.zoho.accounts.internal.signin;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants.AuthModes;
import com.zoho.accounts.AccountsConstants.MFAPreference;
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;
import com.zoho.accounts.AccountsProto.Account.AuthDomain;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml;
import com.zoho.accounts.AccountsProto.Account.User.OneAuthPreference;
import com.zoho.accounts.AccountsProto.Account.User.OpenId;
import com.zoho.accounts.AccountsProto.Account.User.Password;
import com.zoho.accounts.AccountsProto.Account.User.UserDevice;
import com.zoho.accounts.AccountsProto.Account.User.UserMobile;
import com.zoho.accounts.AccountsProto.Account.User.UserSecretKey;
import com.zoho.accounts.AccountsProto.Account.User.YubikeyRegistrationData;
import com.zoho.accounts.internal.recovery.RecoveryUtil;
import com.zoho.accounts.internal.signin.factors.DeviceAuthFactor;
import com.zoho.accounts.internal.signin.factors.DomainAuthFactor;
import com.zoho.accounts.internal.signin.factors.EmailAuthFactor;
import com.zoho.accounts.internal.signin.factors.FederatedAuthFactor;
import com.zoho.accounts.internal.signin.factors.JWTAuthFactor;
import com.zoho.accounts.internal.signin.factors.MobileAuthFactor;
import com.zoho.accounts.internal.signin.factors.OneAuthFactor;
import com.zoho.accounts.internal.signin.factors.PassPhraseAuthFactor;
import com.zoho.accounts.internal.signin.factors.PasswordAuthFactor;
import com.zoho.accounts.internal.signin.factors.SamlAuthFactor;
import com.zoho.accounts.internal.signin.factors.WebAuthnAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst.AuthType;
import com.zoho.accounts.internal.util.AccountsInternalConst.SigninPreference;
import com.zoho.iam2.rest.RestProtoUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>This class Manages Authentication Modes available for given user</p>
 */
public class AuthModesManager {

	private static final Logger LOGGER = Logger.getLogger(AuthModesManager.class.getName());
	private User user = null;
	private AuthType type = AuthType.primary;
	/**
	 * -1 means no default preference was given.
	 */
	int defaultPref = -1;
	HttpServletRequest request = null;
	String loginId = null;
	/**
	 * Stays null unless passed in; the MFA filter on MZA applies only when it is set.
	 */
	SignInPrimaryModes primaryMode = null;
	private boolean isReauth = false;
	
	/**
	 * Set by the adders for SAML, JWT, password, federated, non-empty email or domain lists, and a
	 * primary MZA device or mobile. TOTP, OneAuth, yubikey, passkey, Exostar, lookup_id and
	 * addPasswordMode leave it unchanged.
	 */
	public boolean isModePresent = false;
	/**
	 * Values are factor arrays, single factors, a JSON object for lookup_id, or null for modes
	 * that need no data. toJsonString casts by key, so each key must hold its matching type.
	 * Insertion order is the order that ties keep after sorting.
	 */
	private LinkedHashMap<AuthModes, Object> modes = new LinkedHashMap<>(10);
	private LinkedHashMap<AuthModes, Object> recoveryModes = new LinkedHashMap<>(2);
	
	private List<Integer> enforcedModes =  new ArrayList<>();
	private List<Integer> enforcedRecoveryModes =  new ArrayList<>();
	
	/**
	 * <p>Initializes Authentication Modes with a user</p>
	 * @param user
	 * @param request
	 */
	public AuthModesManager(User user,HttpServletRequest request)
	{
		this.user = user;
		this.request = request;
	}

	/**<p>A Constructor for {@link AuthModesManager} with default {@link User} and preferences</p>
	 * 
	 * @param signInType is the type of authentication (Primary/MFA)
	 * @param defaultPref is the default preference for sign in mode
	 * @param request
	 */
	public AuthModesManager(User user, AuthType signInType, int defaultPref,HttpServletRequest request)
	{	
		this.user = user;
		this.type = signInType;
		this.defaultPref  = defaultPref;
		this.request = request;
	}
	
	/**
	 * <p>A Constructor for {@link AuthModesManager} with default {@link User}, preferences and primary sign in mode </p>
	 * @param user
	 * @param signInType
	 * @param defaultPref
	 * @param request
	 * @param primayMode
	 */
	public AuthModesManager(User user, AuthType signInType, int defaultPref,HttpServletRequest request, SignInPrimaryModes primayMode)
	{
		this(user, signInType, defaultPref, request);
		primaryMode = primayMode;
	}
	
	/**
	 * <p>A Constructor for {@link AuthModesManager} Which consider loginId as an arguments</p>
	 * @param user
	 * @param signInType
	 * @param defaultPref
	 * @param request
	 * @param loginId
	 */
	public AuthModesManager(User user, AuthType signInType, int defaultPref,HttpServletRequest request, String loginId)
	{
		this(user, signInType, defaultPref, request);
		this.loginId = loginId;
	}
	
	/**
	 * <p>A Constructor for {@link AuthModesManager} with default {@link User}, preferences and loginId </p>
	 * @param user
	 * @param signInType
	 * @param defaultPref
	 * @param request
	 * @param loginId
	 * @param isReauth
	 */
	public AuthModesManager(User user, AuthType signInType, int defaultPref,HttpServletRequest request, String loginId, boolean isReauth)
	{
		this(user, signInType, defaultPref, request, loginId);
		this.isReauth = isReauth;
	}
	
	/**
	 * <p>This method adds SAML mode</p>
	 * @param samlDetails is list of SAML objects
	 */
	public void addSAML(List<Saml> samlDetails)
	{
		if(samlDetails != null)
		{
			// A non-null empty list still adds the mode with an empty array and sets
			// isModePresent.
			SamlAuthFactor samlObj [] = new SamlAuthFactor[samlDetails.size()];
			int i = 0;
			for(AuthDomain.Saml saml : samlDetails)
			{
				samlObj[i++] = new SamlAuthFactor(saml, user, loginId, request);
			}
			modes.put(AuthModes.saml, samlObj);
			isModePresent = true;
		}
		
	}
	
	/**
	 * <p>This method adds JWT mode to the list of Sign in modes</p>
	 * @param jwt is the JWT signIn details
	 */
	public void addJWT(JWTConfiguration jwt)
	{
		if(jwt != null)
		{
			modes.put(AuthModes.jwt, new JWTAuthFactor(jwt, user, request));
			isModePresent = true;
		}
	}
	
	/**
	 * <p>This method adds password mode to the list of Sign in Modes</p>
	 * @param password
	 */
	public void addPassword(Password password)
	{
		if(password != null)
		{
			modes.put(AuthModes.password, new PasswordAuthFactor(password,user, request));
			isModePresent = true;
		}
	}
	
	/**
	 *<p> This method adds MZA to the list of Sign in modes</p>
	 * @param deviceList is the list of available MZA devices
	 */
	public void addMZADevices(UserDevice[] deviceList)
	{
		if(deviceList != null)
		{
			DeviceAuthFactor deviceObj[] = new DeviceAuthFactor[deviceList.length];
			int i = 0;
			for(UserDevice device : deviceList)
			{
				if(device.getIsPrimary())
				{
					// Keeps the primary device at index 0. The device already there moves to the
					// current slot, and the primary takes its place. For [A, B(primary), C] this
					// gives [B, A, C]. When the first device is primary, slot 0 is copied onto
					// itself and then filled. Only a primary device marks a mode as present.
					deviceObj[i++] = deviceObj[0];
					deviceObj[0] = new DeviceAuthFactor(device,user, request);
					isModePresent = true;
				}
				else
					deviceObj[i++] = new DeviceAuthFactor(device,user, request);
			}
			modes.put(AuthModes.mzadevice, deviceObj);
		}
	}
	
	/**
	 * <p>This method adds Pass phrase as an recovery option</p>
	 * @param oAuthPref is a Object contain 1Auth details
	 */
	public void addPassPharse(OneAuthPreference oAuthPref)
	{
		if(oAuthPref != null)
		{
			PassPhraseAuthFactor authFactor = new PassPhraseAuthFactor(oAuthPref,user, request);
			recoveryModes.put(AuthModes.passphrase, authFactor);
		}
	}
	
	/**
	 * <p>This method adds email as a sign in mode to the list sign in modes</p>
	 * @param userEmails is the list of {@link UserEmail}
	 */
	public void addEmail(UserEmail[] userEmails)
	{
		// Expects a non-null array; an empty one adds no mode.
		EmailAuthFactor objArray [] = new EmailAuthFactor[userEmails.length];
		int index = 0;
		for(UserEmail email : userEmails)
		{
			objArray[index++] = new EmailAuthFactor(email.getEmailId(), user, request);
		}
		if(objArray.length > 0)
		{
			modes.put(AuthModes.email, objArray);
			isModePresent = true;
		}
	}
	
	/**
	 * <p>This method adds the Domains to the list of Sign in Modes</p>
	 * @param domains is the list of {@link OrgDomain}
	 * @throws IAMException
	 */
	public void addDomainVerificationMode(List<OrgDomain> domains) throws IAMException
	{
		// Expects a non-null list; an empty one adds no mode.
		DomainAuthFactor domArr [] = new DomainAuthFactor[domains.size()];
		int i = 0;
		for(OrgDomain domain : domains)
		{
			domArr[i++] = new DomainAuthFactor(domain.getDomainName(), user, request, domain.isPrimary());
		}
		if(domArr.length > 0)
		{
			modes.put(AuthModes.domain, domArr);
			isModePresent = true;
		}
	}
	
	/**
	 * <p>This method adds the Mobile-number as a username mode to the list of Sign in Modes</p>
	 * @param mobile is the details of {@link UserMobile}
	 */
	public void addUserNameData(UserMobile mobile) 
	{
		if(mobile != null)
		{
			MobileAuthFactor data = new MobileAuthFactor(mobile, user, request);
			JSONArray mArray = new JSONArray();
			JSONObject modeJson = new JSONObject();
			mArray.put(data.toJsonData(false));
			modeJson.put("data",mArray);
			// Both username adders share the lookup_id key, so the later call replaces the earlier
			// one. The stored object carries a single-entry "data" array that toJsonString copies
			// out.
			modes.put(AuthModes.lookup_id, modeJson);
		}
	}
	
	/**
	 * <p>This method adds the Email as a username mode to the list of Sign in Modes</p>
	 * @param email is the details of {@link UserEmail}
	 */
	public void addUserNameData(UserEmail email) 
	{
		EmailAuthFactor emailData = new EmailAuthFactor(email.getEmailId(), user, request);
		JSONArray emailsArray = new JSONArray();
		JSONObject modeJson = new JSONObject();
		emailsArray.put(emailData.toJson(false));
		modeJson.put("data",emailsArray);
		modes.put(AuthModes.lookup_id, modeJson);
	}
	
	/**
	 * <p>This method checks where the password is set and adds the Password as a sign in mode to the list of Sign in modes</p>
	 * @param user is the {@link User} object
	 * @throws IAMException
	 */
	public void addPasswordMode(User user) throws IAMException
	{
		// The fetched password is used only as an existence check. The mode is stored with a null
		// value and replaces any PasswordAuthFactor added through addPassword.
		Password password = (Password) RestProtoUtil.GET(Accounts.getPasswordURI(user.getZaid(), user.getZuid()));
		if(password != null)
			modes.put(AuthModes.password, null);
	}
	
	/**
	 * <p>This method adds the One-Auth devices to the list of sign in modes</p>
	 * @param deviceList is the array of {@link UserDevice} objects
	 */
	public void addOADevices(UserDevice[] deviceList)
	{
		if(deviceList != null)
		{
			OneAuthFactor deviceObj[] = new OneAuthFactor[deviceList.length];
			int i = 0;
			for(UserDevice device : deviceList)
			{
				if(device.getIsPrimary())
				{
					// Same reordering as for MZA devices, so the primary device is listed first.
					// Unlike MZA, it never sets isModePresent.
					deviceObj[i++] = deviceObj[0];
					deviceObj[0] = new OneAuthFactor(device,user, request);
				}
				else
					deviceObj[i++] = new OneAuthFactor(device,user, request);
			}
			modes.put(AuthModes.oadevice, deviceObj);
		}
	}
	
	/**
	 * <p>This method adds TOTP to the list of sign in modes</p>
	 * @param secretKey
	 */
	public void addTOTP(UserSecretKey secretKey)
	{
		if(secretKey != null)
		{
			modes.put(AuthModes.totp, secretKey);
		}
	}
	
	/**
	 * <p>This method adds the Mobile-number as a Sign in mode to the list of sign in Modes</p>
	 * @param mobiles array of mobile object
	 */
	public void addMobile(UserMobile[] mobiles)
	{
		if(mobiles != null)
		{
			MobileAuthFactor mobileObj[] = new MobileAuthFactor[mobiles.length];
			int i = 0;
			for(UserMobile mobile : mobiles)
			{
				if(mobile.getIsPrimary())
				{
					// Moves the primary number to index 0 and shifts the earlier first entry to
					// the current slot. Only a primary number sets isModePresent.
					mobileObj[i++] = mobileObj[0];
					mobileObj[0] = new MobileAuthFactor(mobile, user, request);
					isModePresent = true;
					
				}
				else
					mobileObj[i++] = new MobileAuthFactor(mobile, user, request);
			}
			modes.put(AuthModes.otp, mobileObj);
		}
	}
	
	/**
	 * <p>This method adds the federated sign in mode to the list of sign in modes</p>
	 * @param ops
	 */
	public void addFederated(OpenId ops[])
	{
		if(ops != null)
		{
			// An empty array still registers the mode and sets isModePresent.
			FederatedAuthFactor fedObj[] = new FederatedAuthFactor[ops.length];
			int i = 0;
			for(OpenId op : ops)
				fedObj[i++] = new FederatedAuthFactor(op,user, request);
			modes.put(AuthModes.federated, fedObj);
			isModePresent = true;
		}
	}
	
	/**
	 * <p>This method adds the yubikey sign in mode to the list of sign in modes</p>
	 * @param yrd registration data of the yubikey
	 */
	public void addYubikey(YubikeyRegistrationData yrd)
	{
		if(yrd != null)
		{
			WebAuthnAuthFactor yubObj = new WebAuthnAuthFactor(request,user,yrd);
			modes.put(AuthModes.yubikey, yubObj);
			
		}
	}

	/**
	 * <p>This method adds the passkey sign in mode to the list of sign in modes<p>
	 * @param key registration data of the passkey
	 */
	public void addPasskey(YubikeyRegistrationData key)
	{
		if(key != null)
		{
			WebAuthnAuthFactor passKey = new WebAuthnAuthFactor(request, user, key);
			modes.put(AuthModes.passkey, passKey);
		}
		
	}
	/**
	 * <p>This method adds the Exostar sign in mode to the list of sign in modes</p>
	 */
	public void addExoStar()
	{
		// Stored with a null value; toJsonString emits an empty object for it.
		modes.put(AuthModes.exo, null);
	}
	
	/**
	 * <p>This method set recovery codes</p>
	 */
	public void addRecoveryCodes()
	{
		// Listed only in allowed_modes; it gets no JSON entry of its own.
		recoveryModes.put(AuthModes.recoverycode, null);
	}
	
	public void addEnforcedModes(int enforcedMode)
	{
		// Keeps each enforced mode once, in the order first added.
		if(!enforcedModes.contains(enforcedMode))
			enforcedModes.add(enforcedMode);
	}
	
	public void addEnforcedRecoveryModes(int enforcedMode)
	{
		if(!enforcedRecoveryModes.contains(enforcedMode))
			enforcedRecoveryModes.add(enforcedMode);
	}
	
	public JSONArray toEnforcedModeJSON() throws IAMException
	{
		// Enforced recovery modes are appended only after at least one enforced sign-in mode. With
		// none, null is returned even if recovery modes are enforced.
		if(enforcedModes.size()> 0 )
		{
			JSONArray modeArr = new JSONArray(enforcedModes);
			for (Integer enforcedMode : enforcedRecoveryModes) {
				modeArr.put(enforcedMode);
			}
			return modeArr;
		}
		else
			return null;
	}
	/**
	 *<p> This method returns JSON object containing allowed modes</p>
	 * @return JSONObject containing allowed modes <p> returns null if modes are not available</p>
	 * @throws IAMException
	 */
	public JSONObject toJsonString() throws IAMException
	{
		JSONObject modesJson = new JSONObject();
		List<String> allowedModes = new ArrayList<>();
		for(AuthModes modeObj : modes.keySet())
		{
			try
			{
				JSONObject modeJson = new JSONObject();
				switch (modeObj) 
				{
					case exo :			break;					
					case mzadevice :	DeviceAuthFactor devices[] = (DeviceAuthFactor[])modes.get(modeObj);
										JSONArray dArray = new JSONArray();
										for (DeviceAuthFactor device : devices) 
											dArray.put(device.toJson());
										modeJson.put("count", devices.length);
										modeJson.put("data", dArray);
										break;
										
					case oadevice :		OneAuthFactor oadevices[] = (OneAuthFactor[])modes.get(modeObj);
										JSONArray oadArray = new JSONArray();
										for (OneAuthFactor oadevice : oadevices) 
											oadArray.put(oadevice.toJson());
										modeJson.put("count", oadevices.length);
										modeJson.put("data", oadArray);break;
										
					case otp : 			MobileAuthFactor mobiles[] = (MobileAuthFactor[])modes.get(modeObj);
										JSONArray mArray = new JSONArray();
										for (MobileAuthFactor mobile : mobiles) 
											mArray.put(mobile.toJson());
										modeJson.put("count", mobiles.length);
										modeJson.put("data", mArray);break;
										
					case federated : 	FederatedAuthFactor ops[] = (FederatedAuthFactor[])modes.get(modeObj);
										JSONArray opsArr = new JSONArray();
										for (FederatedAuthFactor op : ops) 
											opsArr.put(op.toJson());
										modeJson.put("count", ops.length);
										modeJson.put("data", opsArr);break;
										
					// org.json's put with a null value stores no key. So password, yubikey and
					// passkey appear only in allowed_modes, not as their own entry, while exo and
					// totp keep an empty object.
					case password : modeJson = null; break;
					case saml : 	SamlAuthFactor samls[] = (SamlAuthFactor[])modes.get(modeObj);
									JSONArray samlArr = new JSONArray();
									// When SAML is the only mode and has a single configuration,
									// the sign-in request is built directly, using the reauth
									// variant when isReauth is set. Otherwise each configuration
									// is listed.
									if(modes.size() == 1 && samls.length == 1)
									{
										samlArr.put(isReauth ? samls[0].generateForReauthPrimaryAuthentication() :
											samls[0].generateForPrimaryAuthentication());
									}
									else
									{
										for (SamlAuthFactor saml : samls) 
											samlArr.put(saml.toJson());
									}
									modeJson.put("count", samls.length);
									modeJson.put("data", samlArr);break;
					case jwt :		JWTAuthFactor jwt = (JWTAuthFactor) modes.get(modeObj);
									modeJson = jwt.toJson();
									break;
					case email : 	EmailAuthFactor[] emails = (EmailAuthFactor[])modes.get(modeObj);
									JSONArray emailsArray = new JSONArray();
									for (EmailAuthFactor email : emails) 
										emailsArray.put(email.toJson(true));
									modeJson.put("count", emailsArray.length());
									modeJson.put("data",emailsArray);break;
									
					case lookup_id : JSONObject data = (JSONObject)modes.get(modeObj);
									modeJson.put("count", 1);
									modeJson.put("data", (Object)data.get("data"));break;
					
					case domain:	DomainAuthFactor[] domains = (DomainAuthFactor[])modes.get(modeObj);
									JSONArray dmArray = new JSONArray();
									List<String> dom = new ArrayList<>();
									for (DomainAuthFactor domain : domains) {
										dom.add(domain.getDomain());
									}
									// The morphed list is read by position, so it must keep the
									// size and order of the domain list built above.
									dom = RecoveryUtil.getMorphedDomains(dom);
									int i = 0;
									for (DomainAuthFactor domain : domains) {
											dmArray.put(domain.toJson(dom.get(i))); 
											i++;
									}
									modeJson.put("count", dmArray.length());
									modeJson.put("data",dmArray);
									break;
									
					case yubikey : modeJson = null; break;
					case passkey : modeJson = null; break;
							
					case totp:
					default:
						break;
				}
				// The name is added to allowedModes only after its JSON is built. A mode whose
				// serialization throws is logged and left out of both outputs.
				modesJson.put(modeObj.name(), modeJson);
				allowedModes.add(modeObj.name());
			}catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception while getting signin Modes", e);
			}
		}
		
		// Recovery modes are reported only when at least one sign-in mode was serialized.
		// Otherwise the whole result is null.
		if(allowedModes.size() > 0)
		{
			for(AuthModes recModeObj : recoveryModes.keySet())
			{
				if(recModeObj == AuthModes.passphrase)
				{
					PassPhraseAuthFactor authFactor = (PassPhraseAuthFactor)recoveryModes.get(recModeObj);
					// The passphrase entry is written only for a GCM provider, but its name goes
					// into allowed_modes either way.
					if(authFactor.isGCMProvider())
						modesJson.put(recModeObj.name(), authFactor.toJson());
				}
				allowedModes.add(recModeObj.name());
			}
			
			// For MFA after a primary sign-in whose IDP is Zoho, MZA is dropped from both the list
			// and the JSON when the user is passwordless.
			if(type == AuthType.mfa && allowedModes.contains(AuthModes.mzadevice.name()) && primaryMode != null &&
					primaryMode.isIDPZoho() && DeviceAuthFactor.isPasswordlessUser(user))
			{
				allowedModes.remove(AuthModes.mzadevice.name());
				modesJson.remove(AuthModes.mzadevice.name());
			}
			
			// The list can be empty here only if removing MZA above left nothing. An empty list is
			// written as is.
			modesJson.put("allowed_modes", 
					(allowedModes.size() > 0) ? (Object) orderPreference(allowedModes) : (Object) allowedModes);
			return modesJson;
		}
		return null;	
	}
	
	/**
	 * <p>This method orders the allowed modes by preference</p>
	 * @param allowedModes
	 * @return
	 */
	private JSONArray orderPreference(List<String> allowedModes)
	{
		// Sorts in ascending getOrderPref. Collections.sort is stable, so modes with equal
		// preference keep their insertion order.
		Collections.sort(allowedModes, new Comparator<String>() {
			public int compare(String firstMode, String secondMode) 
			{
				return AuthModes.valueOf(firstMode).getOrderPref() - AuthModes.valueOf(secondMode).getOrderPref();
		    }
		});
		
		// The preference number is read as a sign-in preference for primary and as an MFA
		// preference otherwise. Its mode moves to the front only if it is already allowed.
		if (defaultPref != -1)
		{
			
			String authMode = type == AuthType.primary ? SigninPreference.valueOf(defaultPref).getAuthMode().name()
					: MFAPreference.valueOfInt(defaultPref).getAuthMode().name();
			if (allowedModes.remove(authMode))
				allowedModes.add(0, authMode);
		}
				
		// Runs after the default preference, so an available passkey always ends up first, ahead
		// of the default.
		String passKey = AuthModes.passkey.name();
		if (allowedModes.indexOf(passKey) != 0)
		{
			if (allowedModes.remove(passKey)) 
			{
				allowedModes.add(0, passKey);
			}
		}
		
		
		return new JSONArray(allowedModes);
	}
	
	/**
	 * <p>This method returns all allowed Modes</p>
	 * @return Set containing the allowed modes
	 */
	public Set<AuthModes> getAllowedModes()
	{
		// Returns the live key set of modes, so it reflects later additions, and removing from it
		// removes the mode. Modes whose serialization fails are still included.
		return modes.keySet();
	}
}
