/*
 * Resolves a sign-in lookup for the identifier in the REST URI, with the request's mode parameter
 * choosing one of four branches. Primary resolves a login id to a user through captcha,
 * brute-force, org-policy and multi-DC checks, and answers with the user's primary auth modes and
 * a digest. Extension lists the session user's devices and third-party key labels, secondary
 * decrypts a digest into a temporary token and answers with MFA modes, and digest verifies a
 * digest into an email identity. Every branch either returns a WriteResourceObject wrapping a JSON
 * payload or ends by throwing an ICRESTException. Steps share state through request attributes,
 * thread-local entries and BruteForceController counters.
 */
package com.zoho.accounts.internal.signin;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy.Policy;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.BruteForceController;
import com.adventnet.iam.internal.BruteForceController.Action;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.internal.Util.AccountsUIURLs;
import com.adventnet.iam.servlet.MobileNoValidator;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsAuditConstants.SignInFailedRequestType;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.IdentityProvider;
import com.zoho.accounts.AccountsConstants.TokenType;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.MFAPolicy;
import com.zoho.accounts.AccountsProto.Account.User.AuthToken;
import com.zoho.accounts.AccountsProto.Account.User.UserDevice;
import com.zoho.accounts.AccountsProto.Account.User.UserMultiDCInfo;
import com.zoho.accounts.AccountsProto.Account.User.UserTPSecretGroup.UserThirdPartySecretKeys;
import com.zoho.accounts.OAuthAgentConstants;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.Version;
import com.zoho.accounts.internal.auth.AuthIntegrationManager;
import com.zoho.accounts.internal.jwt.JSONWebEncryption;
import com.zoho.accounts.internal.recovery.RecoveryUtil;
import com.zoho.accounts.internal.signin.Authenticator.AuthPolicy;
import com.zoho.accounts.internal.signin.SuspiciousSignin.Suspicious;
import com.zoho.accounts.internal.signin.factors.DeviceAuthFactor;
import com.zoho.accounts.internal.signin.factors.DigestAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.AdvanceBruteForceControllerUsecases;
import com.zoho.accounts.internal.util.AccountsInternalConst.SigninIdentifierType;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.UserDeviceUtil;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.URI;
import com.zoho.resource.util.ThreadLocalObjects;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class LookupResource extends ICRESTResourceHandler {
	
	private static final Logger LOGGER = Logger.getLogger(LookupResource.class.getName());
	/**
	 * Shared comparator used only for the accent-insensitive email check in the primary branch.
	 */
	private static final Collator ACCENTS_INSENSITIVE_COLLATOR = Collator.getInstance();
	
	static{
		ACCENTS_INSENSITIVE_COLLATOR.setStrength(Collator.PRIMARY);
	}
	
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		AuthIntegrationManager integration = AuthIntegrationManager.getIntegration();
		// On client-portal servers the trimmed, lowercased resource identifier is kept as it is.
		String identifier =  String.valueOf(restURI.getResourceIdentifer()).trim().toLowerCase();
		boolean isClientPortal = false;
		if(!ClientPortalUtil.isClientServer()) {
			// Elsewhere the identifier is the raw path info from its ninth character on, with no
			// trim or lowercasing. A path info shorter than eight characters throws here, and the
			// generic catch at the end turns that into ERROR_IN_PROCESS.
			identifier = request.getPathInfo().substring(8) ;
		}
		else {
			isClientPortal = true;
		}
		DataHandler dataHandler = DataHandler.getInstance();
		
		String mode = request.getParameter("mode");
		// A missing or invalid mode falls back to primary.
		mode = Util.isValid(mode) ? mode : "primary";
		try {
			if("primary".equalsIgnoreCase(mode)) {	
				// In primary mode the identifier arrives encrypted and is decrypted first. It is
				// accepted only if it then reads as an email, a mobile number or a username.
				identifier = Util.getDecryptedValue(identifier);
				if(IAMUtil.isValid(identifier) && (IAMUtil.isValidEmailId(identifier) || IAMUtil.isValidIAMMobileFormat(identifier) || IAMUtil.isValidUserName(identifier, false))) {
					User user = dataHandler.getUser(identifier, request);
					boolean isSignuponSignin = "true".equals(integration.getConfigurationValue(AuthIntegrationManager.IntegrationConfiguration.SIGNUP_ON_SIGNIN));
					// Only the fourth slot, the remote address, is filled. The same array feeds
					// both getAction here and the increment on success, so the check and the
					// counter use one key.
					String[] params = new String[] {null, null, null, request.getRemoteAddr()};
					
					StatusCode code = null;
					// Captcha and brute-force checks are skipped only when signup-on-signin is on
					// and no user was found. In that case code stays null.
					if(!isSignuponSignin || user != null) {
						// Verify the captcha before the lookup proceeds
						code = SigninUtil.checkCaptcha(request, null);
						// A null result means no captcha outcome to judge, so only a non-null,
						// non-verified result fails. HIP_REQUIRED selects the "required" message
						// and any other result selects "invalid".
						if(code != null && code != StatusCode.HIP_VERIFIED) {
							String i18nKey = code == StatusCode.HIP_REQUIRED ? "IAM.SIGNIN.ERROR.CAPTCHA.REQUIRED" : "IAM.SIGNIN.ERROR.CAPTCHA.INVALID";
							SigninUtil.incrementCaptchaAndThrowError(identifier, null, null, request, ICRESTErrorCode.INVALID_FIELD_VALUE, code, i18nKey, isClientPortal);
							return null;
						}
						JSONObject actionJson = BruteForceController.getAction(AdvanceBruteForceControllerUsecases.newsignin.name(), params);
						
						if(actionJson != null) 
						{
							Action action = (Action) actionJson.opt("action");
							// When brute-force control asks for a captcha and none was sent, a new
							// captcha digest is returned as cdigest. If generating it fails, the
							// error is still thrown with a null digest.
							if(action == Action.captcha && request.getParameter("captcha") == null) 
							{
								String digest = null;
								try {
									digest = Util.AUTHAPI.generateCAPTCHA(AccountsInternalConst.CaptchaUsecases.signin.getLevel());
								} catch (IAMException ex) {
									LOGGER.log(Level.SEVERE, "Exception while getting the Captcha Text", ex);
								}
								throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
										.setCustomErrorCode(StatusCode.HIP_REQUIRED.getCode()).setCustomErrorMessage(StatusCode.HIP_REQUIRED.getMessage())
										.addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.CAPTCHA.REQUIRED"))
										.addCustomData("cdigest", digest);	
							}
						}
					}
					
					JSONObject lookupData = new JSONObject();
					lookupData.put("loginid", identifier);
					// The login id is set as a request attribute before any branching, so helpers
					// called later can read it.
					request.setAttribute("loginid", identifier);
					if(user == null ) {
						
						// A true result means the integration handled the unknown user through geo
						// location and filled lookupData. The not-found handling below is then
						// skipped.
						if(integration.findUserGeoLocation(identifier, lookupData)) {
							// Lookup by Geo Location
						}
						else {
							
							// For an id like "91-9876543210" the parts are "91" and "9876543210".
							// The first is mapped to a country code and the pair is validated as a
							// mobile number.
							String loginIdenty[] = identifier.split("-");
							if(loginIdenty.length > 1 && IAMUtil.isValidPhoneNumber(loginIdenty[1])){
								String countryCode = SMSUtil.getCountryCode(loginIdenty[0]);
								String mobileNumber = loginIdenty[1];
								MobileNoValidator mnv = MobileNoValidator.getInstance(countryCode, mobileNumber);
								if(!mnv.isValidMobileWithCountryCode()){
									SigninUtil.incrementCaptchaAndThrowError(identifier, null, null, request, ICRESTErrorCode.INVALID_IDENTIFIER, StatusCode.INVALID_MOBILE, "IAM.PHONE.ENTER.VALID.MOBILE_NUMBER", true, isClientPortal);
								}
							}
							
							// With signup-on-signin, an unknown user gets a success response coded
							// USER_NOT_EXISTS_SIGNUP_REDIRECTION instead of an error, and no
							// captcha count is added.
							if(isSignuponSignin) {
								integration.handleSignupOnSignin(request, restURI, identifier, lookupData);
								restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.USER_NOT_EXISTS_SIGNUP_REDIRECTION.getCode()).setMessage(StatusCode.USER_NOT_EXISTS_SIGNUP_REDIRECTION.getMessage());
								return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(lookupData));
							}
							
							// DC info not found
							String message = null;
							Object[] i18nParams = null;
							StatusCode statusCode = StatusCode.USER_NOT_EXISTS;
							// Portal users invited but not yet confirmed get the unconfirmed
							// message with the morphed admin contact email. Other unknown portal
							// users get the signup-blocked message.
							if(isClientPortal) {
								if(ClientPortalUtil.isInvitedUser(identifier)) {
									String adminEmail = null;
				                    try {
				                        adminEmail = DataHandler.getInstance().getOrgContactSupportEmail(null);
				                    } catch (IAMException e) {
				                        LOGGER.log(Level.INFO, "Exception while fetching admin email", e);
				                    }
				                    adminEmail = Util.isValid(adminEmail) ?  SigninUtil.getMorphedEmail(adminEmail) : "";
				                    i18nParams = new Object[] {adminEmail};
									message = "IAM.ERROR.PORTAL.UNCONFIRMED.USER";
									statusCode = StatusCode.EMAIL_ALREADY_INVITED_BY_ADMIN;
								}
								else {
									message ="IAM.SIGNIN.ERROR.ACCOUNT.NOT.EXIST.SIGNUP.BLOCKED";
								}
							}
							else if(dataHandler.isSignupAllowed() && !"true".equals(request.getParameter("hide_reg_link"))) {
								message = "IAM.SIGNIN.ERROR.ACCOUNT.NOT.EXIST";
								i18nParams = new Object[2];
								i18nParams[0] = SigninUtil.getSignupURL(request);
								if(IAMUtil.isValidEmailId(identifier)) {
									i18nParams[1] = identifier;
								}
							}
							else {
								message ="IAM.SIGNIN.ERROR.ACCOUNT.NOT.EXIST.SIGNUP.BLOCKED";
							}
							//update captcha count and throw error
							SigninUtil.incrementCaptchaAndThrowError(identifier, null, null, request, ICRESTErrorCode.INVALID_USER, statusCode, 
									message, StatusCode.HIP_VERIFIED != code, isClientPortal, i18nParams);
							return null;
						}
					}
					else if(!integration.isUserAllowedForIntegration(user)){
						throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(StatusCode.INVALID_API_SINGIN_USER.getCode()).setCustomErrorMessage(StatusCode.INVALID_API_SINGIN_USER.getMessage());
					}
					
					// Signing in with a phone number is refused when the user's org policy does
					// not allow a primary mobile number.
					if(IAMUtil.isValidPhoneNumber(identifier) && ! IAMUtil.checkOrgPolicy(user, Policy.ALLOW_CONFIGURE_PRIMARY_MOBILE_NUMBER.getName())) {
						throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
								.setCustomErrorCode(StatusCode.MOBILE_SIGNIN_RESTRICTED.getCode())
								.setCustomErrorMessage(StatusCode.MOBILE_SIGNIN_RESTRICTED.getMessage())
								.addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.POLICY.RESTRICT.MOBILE.SIGNIN"));
					}
					
					UserMultiDCInfo multidcInfo = null;
					// multidcInfo is assigned inside the condition. A user whose origin DC is
					// recorded gets a redirect_uri built from that DC's server URL, the origin-DC
					// page and a state parameter. The URI is carried in the error's data so the
					// client can follow it.
					if(SigninUtil.isMultiDCAuthEnabled() && (multidcInfo = DCLUtil.getOriginDCLocForUser(user)) != null && IAMUtil.isValid(multidcInfo.getDc())) {
						lookupData.put("redirect_uri", new StringBuilder(DCLUtil.getServerUrl(DCLUtil.getDCLocation(multidcInfo.getDc())))
								.append(AccountsUIURLs.MULTIDC_ORIGINDC_PAGE.getURI())
								.append("?state=")
								.append(SigninUtil.generateMultiDCStateParam(DCLUtil.getLocation(), AccountsConstants.UserOperation.SIGNIN))
								.toString());
						throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
								.setCustomErrorCode(StatusCode.MULTIDC_CLONEDUSER_ORIGINDC_REDIRECTION.getCode())
								.setCustomErrorMessage(StatusCode.MULTIDC_CLONEDUSER_ORIGINDC_REDIRECTION.getMessage())
								.addCustomData("data", lookupData);
					}
					
					SignInParams sparams = new SignInParams(request);
					sparams.setUserOprValue(AccountsConstants.UserOperation.SIGNIN.getValue());
					StatusCode policyError;
					// checkPolicy returns the first failing policy's status, or null when every
					// policy passes.
					if((policyError = checkPolicy(user, restURI, sparams)) != null) {
						String supportEmailId = Util.getSupportEmailId(user);
						String i18nKey = SigninUtil.getI18NKeyForPolicyErrors(policyError, user);
						// Two message slots are filled per status below. Statuses with no matching
						// case leave both null.
						Object[] i18nParams = new Object[2];
						if(policyError == StatusCode.USER_NOT_ACTIVE_IN_SERVICE) {
							Service service = Util.getServiceObject(request.getParameter("servicename"));
							i18nParams[0] = (service != null) ? service.getDisplayName() : "";
							i18nParams[1] = supportEmailId;
						}
						else if (policyError == StatusCode.SIGNIN_FAILURE_LIMIT_REACHED){
							// The lock period comes from a request attribute cast to Long. This
							// case returns without calling incrementCaptchaAndThrowError.
							SigninUtil.seti18nParamsForBlock(request, i18nKey, policyError, ((Long)request.getAttribute("remainingLockPeriodInMins")));
							return null;
						}
						else if( policyError == StatusCode.DAILY_SIGNIN_LIMIT_REACHED ) {
							// The help link is configurable, with a built-in default.
							i18nParams[0] = AccountsConfiguration.getConfiguration("iam.login.limit.learnwhy.link",
									"https://help.example/kb/daily-sign-in-limit-reached");
						}
						else if( policyError == StatusCode.USER_MARKED_AS_SPAM ){
							i18nParams[0] = AccountsConfiguration.ANTI_SPAM_SUPPORT_EMAILID.getValue();
						}
						else if( policyError == StatusCode.USER_NOT_ACTIVE || policyError == StatusCode.ORG_NOT_ACTIVE) {
							i18nParams[0] = supportEmailId;
						}
						else if( policyError == StatusCode.USER_ACCOUNT_CLOSED ) {
							i18nParams[0] = supportEmailId;
							i18nParams[1] = supportEmailId;
						}
						else if(policyError == StatusCode.USER_NOT_APPROVED) {
							// For unapproved users the org's contact email is looked up and
							// morphed before being shown.
							String adminEmail = DataHandler.getInstance().getOrgContactSupportEmail(Util.ORGAPI.getOrg(user.getZOID()));
							i18nParams[0] = SigninUtil.getMorphedEmail(adminEmail);
						}
						// The failure is recorded as a mobile login when the request carries a
						// valid IAM_CID, and as a web login otherwise.
						SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.GENERAL_ERROR, policyError, i18nKey, 
								StatusCode.HIP_VERIFIED != code, isClientPortal, IAMUtil.isValid(sparams.getIAM_CID()) ? SignInFailedRequestType.FAILURE_VIA_MOBILE_LOGIN:SignInFailedRequestType.FAILURE_VIA_WEB_LOGIN, sparams, IdentityProvider.ZOHO, i18nParams);
						return null;
					}
					SigninIdentifierType identifierType = SigninIdentifierType.findIdententifierType(identifier);
					
					// Each non-phone email that differs from the identifier beyond case but
					// matches it under the accent-insensitive collator is only logged. The result
					// does not change.
					if(identifierType != SigninIdentifierType.MOBILESCREENNAME) {
						List<UserEmail> emails = user.getEmails();
						for(UserEmail email : emails) {
							if(!email.isPhoneNumber()) {
								if(!email.getEmailId().equalsIgnoreCase(identifier)){
									if(ACCENTS_INSENSITIVE_COLLATOR.compare(identifier, email.getEmailId()) == 0) {
										LOGGER.log(Level.INFO, "@@@Accents Emailid lookup for user zuid: {0}, identifier: {1}, emailid: {2}", new Object[] {user.getZuid(), identifier, email.getEmailId()});
									}
								}
							}
						}
					}
					// The response identifier is the ZUID, while loginid keeps the id the user
					// typed.
					lookupData.put("identifier", user.getZuid());
					if(identifierType == SigninIdentifierType.USERNAME) {
						lookupData.put("isUserName", "true");
					}
					
					// Outside development setups, a user holding the configured default admin
					// username as an email is rejected as USER_NOT_ACTIVE.
					if(!isDevelopmentSetup() && user.getEmail(AccountsConfiguration.DEFAULT_ADMIN_USERNAME.toStringValue()) != null){
						/*
					     * Org Admin tries to signin to the servers. Other than development server, not allowed
					     *  
					     * */
						
						SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.GENERAL_ERROR, StatusCode.USER_NOT_ACTIVE, SigninUtil.getI18NKeyForPolicyErrors(StatusCode.USER_NOT_ACTIVE, user), 
								StatusCode.HIP_VERIFIED != code, isClientPortal, IAMUtil.isValid(sparams.getIAM_CID()) ? SignInFailedRequestType.FAILURE_VIA_MOBILE_LOGIN:SignInFailedRequestType.FAILURE_VIA_WEB_LOGIN, sparams, IdentityProvider.ZOHO, new Object[] {Util.getSupportEmailId(user)});
						return null; 
					}
					
					// This text stays "null" unless the routing-policy flow yields an
					// enforced-mode array, and it is bound into the digest below.
					String enforcedModes = "null";
					SignInModes modes = DataHandler.getInstance().getSignInModesInstance(user, request, null, null);
					AuthModesManager manager = null;
					// Only the routing-policy flow can set enforced modes and hand the
					// passwordless response to the integration. Otherwise the legacy primary modes
					// manager is used.
					if("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue())){
						manager = modes.initNewPrimaryModes(identifier);
						JSONArray arrayJSON = manager.toEnforcedModeJSON();
						if( arrayJSON != null ) {
							enforcedModes = arrayJSON.toString();
							integration.handlePasswordLessLookupResponse(manager, arrayJSON, lookupData);
						}
					} else {
						manager = modes.initPrimaryModesManager(identifier);
					}
					// The digest ties the user, the typed identifier and the enforced-mode text
					// together.
					String digest = integration.generatePrimaryFactorDigest(user, identifier, enforcedModes);
				
					lookupData.put("digest", digest);
					
					// handleSetPassword runs before the manager is serialized, so anything it
					// changes on the manager appears in modes.
					integration.handleSetPassword(user, manager, lookupData);				
					JSONObject modesJson = manager.toJsonString();
					 		
					lookupData.put("modes", modesJson);
					
					integration.handleExternalUserLookupResponse(request, sparams, lookupData);
					integration.handleOrgContactForLookupResponse(user, lookupData);
					restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.USER_EXISTS.getCode()).setMessage(StatusCode.USER_EXISTS.getMessage());
					
					// The brute-force counter increments only on a successful lookup, because
					// every failure path above throws or returns first.
					BruteForceController.increment(AdvanceBruteForceControllerUsecases.newsignin.name(), params);
					return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(lookupData));
				}
				else {
					throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(StatusCode.INVALID_INPUT.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.NEW.SIGNIN.INVALID.LOOKUP.IDENTIFIER"));
				}
			}
			else if("extension".equalsIgnoreCase(mode)) {
				JSONObject lookupData = new JSONObject();
				// Extension mode works on the signed-in session user, not on the URI identifier.
				User user = IAMUtil.getCurrentUser();
				if(user == null ) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(IAMErrorCode.U101.getErrorCode()).setCustomErrorMessage(IAMErrorCode.U101.getDescription())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.USERNAME.NOT.EXIST"));
				}
				
				UserDevice[] userDevices = UserDeviceUtil.getAllUserDevice(user);
				JSONArray deviceJSON = null;
				if(userDevices != null) {
					deviceJSON = new JSONArray();
					for(UserDevice userDevice : userDevices) {
						// Each device type has its own minimum app version key, defaulting to
						// "3.0". A device on 2.9 compares below 3.0 and is left out.
						String allowedVersion = (String)AccountsConfiguration.getConfigurationTyped(OAuthAgentConstants.MobileDevicesType.getDeviceType( userDevice.getDeviceType() ).name()+".totp.order.supported.ver", "3.0");
						if(allowedVersion != null) {
							if(Version.parse(userDevice.getAppVersion()).compareTo(Version.parse(allowedVersion)) >= 0) {
								deviceJSON.put(new DeviceAuthFactor(userDevice, user, request).toJson());
							}
						}
					}
				}
				// A null device list or one with no qualifying devices ends as DEVICE_NOT_EXISTS.
				if(deviceJSON != null && deviceJSON.length() > 0) 
				{
					lookupData.put("device", deviceJSON);
				}
				else 
				{
					throw new ICRESTException(ICRESTErrorCode.RESOURCE_NOT_FOUND).setCustomErrorCode(StatusCode.DEVICE_NOT_EXISTS.getCode()).setCustomErrorMessage(StatusCode.DEVICE_NOT_EXISTS.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.DEVICE.NOT.EXISTS"));
				}
				
				UserThirdPartySecretKeys[] secretKeys = Accounts.getUserThirdPartySecretKeysURI(user.getZaid(),user.getZuid(),"_@DOUBLE_SLASH@").GETS();
				// A null key array is an error, while an empty array still yields an empty
				// tp_data. Only label, app name and app id are returned.
				if(secretKeys != null) 
				{
					JSONArray tpJSON = new JSONArray();
					for(UserThirdPartySecretKeys secretKey : secretKeys) {
						JSONObject object1 = new JSONObject();
						object1.put("label", secretKey.getLabel());
						object1.put("app_name", secretKey.getAppName());
						object1.put("app_id", secretKey.getAppId());
						tpJSON.put(object1);
					}
					
					lookupData.put("tp_data", tpJSON);
				}
				else {
					throw new ICRESTException(ICRESTErrorCode.RESOURCE_NOT_FOUND).setCustomErrorCode(StatusCode.DATA_NOT_EXISTS.getCode()).setCustomErrorMessage(StatusCode.DATA_NOT_EXISTS.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.MZA.TPSECRET.ERROR.NOT.EXISTS"));
				}
				return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(lookupData));
			}
			else if("secondary".equalsIgnoreCase(mode)) 
			{
				// In secondary mode the identifier decrypts to colon-separated fields: a time, the
				// ZUID and the temporary token. An input with one field or an expired time is
				// rejected.
				String decDigest = CryptoUtil.EARDecrypt("accounts.ear.secret.label", identifier, false);
				String data[] = decDigest.split(":");
				if(data.length <= 1 || SigninUtil.isDigestExpired(IAMUtil.getLong(data[0])) )
				{
					SigninUtil.incrementCaptchaAndThrowError(identifier, null, null, request, ICRESTErrorCode.INVALID_IDENTIFIER, StatusCode.INVALID_DIGEST, "IAM.SIGNIN.ERROR.INVALID.TEMP.TOKEN", false, isClientPortal, Util.getIDP(request));
					return null;
				}
			
				String zuid = data[1];
				User user = Util.USERAPI.getUserFromZUID(zuid);
				String tempToken = data[2];
				
				AuthToken authToken = null;
				String eTempTicket = null;
				JSONObject detailsJson = null;
				// A temporary token that is a valid JWE is resolved through its session id to
				// details stored in Redis and is echoed back as is. Otherwise it is looked up as
				// an mfaauth auth token and re-encrypted for the response. Either object is placed
				// in a thread local for later steps.
				if(JSONWebEncryption.isValidToken(tempToken)) 
				{
					TempAuthToken token = new TempAuthToken(tempToken);
					JSONObject json = CSPersistenceAPIImpl.getRedisData(zuid, token.getSessionId());
					detailsJson = Util.convertToJson(json.optString("details"));
					eTempTicket = tempToken;
					ThreadLocalObjects.addToThreadLocal("jwt_token",token);
				}
				else 
				{
					authToken = CSPersistenceAPIImpl.getAuthTokenForTokenId(tempToken, TokenType.mfaauth.name(), user);
					if (authToken != null) 
					{
						String details = authToken.getAuthTokenDetails().getDetails();
						detailsJson = Util.convertToJson(details);
						eTempTicket = CryptoUtil.EAREncrypt("accounts.ear.secret.label", authToken.getToken(), true);
						ThreadLocalObjects.addToThreadLocal("temp_authtoken", authToken);
					}
				}
				
				if(detailsJson != null)
				{
					// Sign-in parameters stored in the details win, and the current request's
					// parameters are the fallback.
					SignInParams params = SigninUtil.getSigninParamsFromJSON(detailsJson);
					if(params == null) {
						params = new SignInParams(request);
					}
					
					int trustMFAValidity  = -1;
					List<String> allowedList = null;
	
					JSONObject json = new JSONObject();
					// Suspicious sign-ins get AMFA modes and no trust-MFA fields.
					boolean isSuspicious = (params.getIsSuspiciousSignin() == Suspicious.SUSPICIOUS.getType());
					
					if(!isSuspicious)
					{
						if("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue())){	
							List<String> modeList = com.zoho.accounts.internal.util.Util.getCurrentRequestMFAModeList(user, request, params);
							if(modeList != null) {
								allowedList = modeList;
								// In the routing-policy flow the trust validity comes from a
								// request attribute, and only when a mode list was found.
								trustMFAValidity  = IAMUtil.getInt((String)request.getAttribute("trust.mfa.validity"));
							}
						}
						else {
							allowedList = com.zoho.accounts.internal.util.Util.getUserAuthDomainMFAPolicyModesList(user);
							// Non-org users have no MFA policy, so their validity stays -1.
							MFAPolicy mfaPolicy = (user.isOrgUser()) ? Util.getUserAuthDomainMFAPolicy(user) : null;
							trustMFAValidity  = (mfaPolicy != null) ? mfaPolicy.getTrustMfaSessionValidity() : -1;
						}
						
						// A validity of 0 hides the trust option. A validity of -1 falls back to
						// the configured trusted days, so 7 gives trust_mfa_days 7.
						boolean hideTrustMFA = trustMFAValidity == 0;
						json.put("restrict_trust_mfa", hideTrustMFA);
						
						if(!hideTrustMFA) {
							json.put("trust_mfa_days", trustMFAValidity != -1 ? trustMFAValidity : AccountsConfiguration.TFA_TRUSTED_DAYS.toIntValue());
						}
						
					}
					
					SignInModes modes = new SignInModes(user, request, params);
				
	
					AuthModesManager secondaryModes = isSuspicious ? modes.initAMFAModes() : modes.initMFAModes(allowedList);
					if(secondaryModes != null && isSuspicious) {
						json.put("isAMFA", true);
						LOGGER.log(Level.INFO, "These are the allowed AMFA modes {0} for zuid {1}",new Object[]{secondaryModes.getAllowedModes(), user.getZuid()});
					}
					json.put("modes", secondaryModes.toJsonString());
					json.put("identifier", zuid);
					
					// Enforced MFA modes are written back into the stored details so later steps
					// see the same enforcement.
					JSONArray enforcedMFAModes = secondaryModes.toEnforcedModeJSON();
					if( enforcedMFAModes != null ) {
						detailsJson.put("enforced_modes", enforcedMFAModes.toString());
						CSPersistenceAPIImpl.updateRedisTempToken(user, detailsJson);
					}
					
					// The token is either the raw JWE or the re-encrypted auth token chosen above.
					json.put("token", eTempTicket);
					JSONObject orgContact = RecoveryUtil.getOrgContactDetails(user, dataHandler);
					if(orgContact != null && orgContact.has("org_contact")) {
						json.put("admin", orgContact.getString("org_contact"));
					}
					restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.MFA_VERIFY_REDIRECTION.getCode()).setMessage(StatusCode.MFA_VERIFY_REDIRECTION.getMessage());
					return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(json));
				}
				else
				{
					SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_AUTHTOKEN, StatusCode.INVALID_TOKEN, "IAM.SIGNIN.ERROR.INVALID.TEMP.TOKEN", false, isClientPortal, Util.getIDP(request));
					return null;
				}
			}
			else if("digest".equalsIgnoreCase(mode)) {
				
				// Digest mode verifies the untouched resource identifier. The returned digest is
				// built from the path-derived identifier.
				DigestAuthFactor digest = new DigestAuthFactor(String.valueOf(restURI.getResourceIdentifer()), null, request);
				UserEmail useremail = digest.verifyDigest();
				if(useremail == null) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.INVALID_DIGEST.getCode()).setCustomErrorMessage(StatusCode.INVALID_DIGEST.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.MAGIC.LINK.SIGNIN.ERROR.DIGEST.NOT.EXIST"));
				}
				
				JSONObject response = new JSONObject();
				response.put("identifier", useremail.getZUID());
				response.put("email", useremail.getEmailId());
				response.put("servicename", request.getAttribute("servicename"));
				response.put("serviceurl", request.getAttribute("serviceurl"));
				response.put("digest", AuthIntegrationManager.getDigest(useremail.getZUID()+"", identifier, null, null));
				response.put("portal_name", ClientPortalUtil.getAppDisplayName());
				return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(response));
			}
			else {
				// Any other mode fails with INVALID_MODE and no message key.
				SigninUtil.incrementCaptchaAndThrowError(identifier, null, null, request, ICRESTErrorCode.INVALID_IDENTIFIER, StatusCode.INVALID_MODE, null, false, isClientPortal);
				return null;
			}
		}
		catch (ICRESTException ex) {
			// REST errors built above are rethrown unchanged so the generic handlers below do not
			// rewrap them.
			throw ex;
		}
		catch (IAMException ex) {
			LOGGER.log(Level.WARNING, "IAMException while signin lookup", ex);
			// IAM errors keep their own status when one maps, and otherwise become
			// ERROR_IN_PROCESS.
			StatusCode code = IAMStatusCode.getStatusCode(ex);
			if(code != null) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(code.getCode()).setCustomErrorMessage(code.getMessage());	
			}
			else {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(StatusCode.ERROR_IN_PROCESS.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
		}
		catch (Exception ex) {
			// Any other failure, including runtime errors, becomes ERROR_IN_PROCESS with the
			// general message.
			LOGGER.log(Level.WARNING, "Exception while signin lookup", ex);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(StatusCode.ERROR_IN_PROCESS.getMessage())
			.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
	}

	/**
	 * True when any of the three development signals is set.
	 */
	private static boolean isDevelopmentSetup(){
		return Util.isDevelopmentSetup() || AccountsConfiguration.IS_DEVELOPMENT_MODE.toBooleanValue() || URI.isDevelopmentMode();
	}

	/**
	 * Policies run in list order and the first non-null status is returned, so order decides which
	 * error the user sees. A single IAMResponse is shared by all policies.
	 */
	private StatusCode checkPolicy(User user, ICRESTUri restURI, SignInParams sparams) throws IAMException {
		
		ArrayList<AuthPolicy> policies = new ArrayList<AuthPolicy>(2);
		policies.add(AuthPolicy.OrgPortalPolicy);
		policies.add(AuthPolicy.UserActivePolicy);
		policies.add(AuthPolicy.OrgNetworkPolicy);
		policies.add(AuthPolicy.UserMaxSignInLimitPolicy);		
		policies.add(AuthPolicy.UserRestrictSignin);
		policies.add(AuthPolicy.SigninFailureLimitBlockPolicy);
		policies.add(AuthPolicy.UserAllowedIPsPolicy);
		
		IAMResponse iamResponse = new IAMResponse(restURI);
		for(AuthPolicy policy : policies) {
			StatusCode code = policy.checkPolicyAllowed(user, IAMUtil.getCurrentRequest(), iamResponse, sparams);
			if(code != null) {
				return code;
			}
		}
		return null;
	}
}
