package com.zoho.accounts.internal.signin;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.AuditUtil;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.announcement.Announcement;
import com.zoho.accounts.internal.queue.UserTaskExecutionQueue;
import com.zoho.accounts.internal.reauth.ReauthUtil;
import com.zoho.accounts.internal.signin.factors.AuthFactor;
import com.zoho.accounts.internal.signin.factors.DeviceAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.UserDeviceUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONArray;
import org.json.JSONObject;

public class SigninUtil 
{
	private static final Logger LOGGER = Logger.getLogger(SigninUtil.class.getName());
	
	
	public static JSONObject verifyAndHandleNewSession(User user, AccountsInternalConst.AuthType authType, AuthFactor factor, HttpServletRequest request, ICRESTUri icrestURI, SignInParams params) throws ICRESTException 
	{
		IAMStatusCode.StatusCode code = null;
		try 
		{
			// Policies are checked in the order they are added. The loop stops at the first one
			// that returns a status it does not handle, so the order decides which error the user
			// sees.
			ArrayList<Authenticator.AuthPolicy> policies = new ArrayList<Authenticator.AuthPolicy>();
			policies.add(Authenticator.AuthPolicy.UserActivePolicy);
			policies.add(Authenticator.AuthPolicy.OrgNetworkPolicy);
			policies.add(Authenticator.AuthPolicy.UserMaxSignInLimitPolicy);
			policies.add(Authenticator.AuthPolicy.UserRestrictSignin);
			policies.add(Authenticator.AuthPolicy.UserAllowedIPsPolicy);
			
			AccountsConstants.IdentityProvider idp = AccountsConstants.IdentityProvider.ZOHO;
			
			if(AccountsInternalConst.AuthType.primary == authType) {
				params.setUserOprValue(AccountsConstants.UserOperation.SIGNIN.getValue());
				
				boolean isOneAuthEnforced = false;
				if("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue())) {
					String enforcedModes = (String) request.getAttribute("enforced_modes");
					JSONArray enforcedModesArr = IAMUtil.isValid(enforcedModes) ? new JSONArray(enforcedModes) : null;
					if(enforcedModesArr == null){
						// If the request carries no enforced modes, they are worked out from the
						// contact email, or from the mobile when there is no email.
						String loginId = IAMUtil.isValid(user.getContactEmail()) ? user.getContactEmail() : user.getContactMobile();
						enforcedModesArr = new SignInModes(user, request).initNewPrimaryModes( loginId ).toEnforcedModeJSON();
					}
					if(!isCurrentModeAllowed( enforcedModesArr, factor.getPrimarySigninMode().getPrimaryMode() )) {
						code = IAMStatusCode.StatusCode.SIGNIN_ZOHO_BLOCKED;
					}
					// OneAuth counts as enforced only when DEVICE is the single enforced mode. Two
					// or more enforced modes never count.
					isOneAuthEnforced = enforcedModesArr != null && enforcedModesArr.length() == 1 && isCurrentModeAllowed( enforcedModesArr, AccountsConstants.SignInPrimaryModes.DEVICE.getPrimaryMode() );
				}
				else {
					// With the routing-policy flow off, the org-level Zoho sign-in policy does the
					// mode blocking that enforced modes do otherwise.
					policies.add(Authenticator.AuthPolicy.OrgZohoSigninPolicy);
				}
				  
				// A mode that is not allowed skips primary verification altogether.
				if(code == null) { 
					code = factor.verifyPrimaryAuthentication(); 
				}
				
				if(code != null && (IAMStatusCode.StatusCode.PASSWORD_EXPIRED == code || IAMStatusCode.StatusCode.PASSWORD_AUTHDOMAIN_MISMATCH == code || IAMStatusCode.StatusCode.OTP_EXPIRED == code)) {
					params.setPasswordExpiredorADPPVerificationStatus(code);
					code = null; //expiry / mismatch status is handled after the policy checks
				}
				
				if(code == null) {
					String mos = toModeofSigninString(null, AccountsConstants.UserOperation.SIGNIN.getValue(), factor.getPrimarySigninMode().getPrimaryMode());
					params.setModeOfSignin(mos);
					
					if(AccountsConstants.SignInPrimaryModes.DEVICE == factor.getPrimarySigninMode()) {
						if(isOneAuthEnforced) {
							// When OneAuth is the only allowed mode, a stored default preference
							// of password is switched to device. Any other preference is left as
							// it is.
							AccountsProto.Account.User.SigninPreference signPref = (AccountsProto.Account.User.SigninPreference) RestProtoUtil.GET(Accounts.getSigninPreferenceURI(user.getZaid(), user.getZuid()));
							if(signPref != null && signPref.getDefaultPreference() == AccountsInternalConst.SigninPreference.password.getIntValue()) {
								RestProtoUtil.PUT(Accounts.getSigninPreferenceURI(user.getZaid(), user.getZuid()), AccountsProto.Account.User.SigninPreference.newBuilder().setDefaultPreference(AccountsInternalConst.SigninPreference.device.getIntValue()).build());
							}
						}
						
						DeviceAuthFactor dev =  (DeviceAuthFactor) factor;
						JSONObject details = new JSONObject();
						details.put("token", dev.getUserDevice().getDeviceToken());
						details.put("mode", dev.getUserDevice().getMode());

						params.setUserDeviceDetails(details);
						
						if(IAMUtil.isValid(dev.getDevicePref())) {
							mos = addDevicePreference(mos, String.valueOf(dev.getDevicePref().getValue()));
							request.setAttribute("mode.of.signin.v1", mos);
						}
					}
					else {
						// Passkey and QR code sign-ins do not get the user MFA policy. Device
						// sign-ins skip it through the branch above.
						if( AccountsConstants.SignInPrimaryModes.PASSKEY != factor.getPrimarySigninMode() && AccountsConstants.SignInPrimaryModes.QR_CODE != factor.getPrimarySigninMode()) {
							policies.add(Authenticator.AuthPolicy.UserMFAPolicy);
						}
					}

					// Only modes that can be brute-forced get the suspicious sign-in check.
					if(factor.isBruteForcibleMode()) {
						policies.add(Authenticator.AuthPolicy.SuspiciousSigninPolicy);
					}

					params.setModeOfSigninV1(mos);

					// The ARM score audit is queued only when the feature is enabled and the user
					// has no TFA turned on.
					if((Boolean) AccountsConfiguration.getConfigurationTyped("enable.arm.amfa.score.integration.on.signin",false)
							&& (user.getUserPreference() == null || !user.getUserPreference().isTFAEnabled())) {
						String trustedData= getTrustedLocationAndUserAgentData(user);
						UserTaskExecutionQueue.enqueue(UserTaskExecutionQueue.UserTask.AUDIT_AMFA_ARM_RESPONSE, user, params, IAMUtil.getCookie(request, "stk"), IAMUtil.getRemoteUserIPAddress(request),
								IAMUtil.getUserAgent(request), System.currentTimeMillis(),trustedData);
					}
				}				
			}    		
			
			else // 2fa
			{
				JSONObject json = CSPersistenceAPIImpl.getTempTokenDetailFromThreadLocal();
				
				JSONArray enforcedMFAModes = json.has("enforced_modes") ? new JSONArray(json.optString("enforced_modes")) : null;
				// The current MFA mode must be one of the enforced modes. If it is not,
				// verification is skipped and CURRENT_MFA_NOT_IN_ENFORCED_MODE is returned.
				if(isCurrentModeAllowed( enforcedMFAModes, factor.getMFASigninMode().dbValue() )) {
					code = factor.verifySecondaryAuthentication();
					if(code == null)//2FA success
					{
						if(json.has("params")) {
							// Params saved in the temp token replace the ones passed in. The
							// merged mode-of-signin strings below are built from the primary
							// step's values.
							params = new SignInParams( new JSONObject(json.optString("params")) );
						}
						params.setIsTFAValidated(true);
						
						String primarymodeOfSignin = params.getModeOfSignin();
						if(IAMUtil.isValid(primarymodeOfSignin))
						{
							String modeofSigninString = toModeofSigninString(primarymodeOfSignin, factor.getMFASigninMode().dbValue() );
							params.setModeOfSignin(modeofSigninString);
						}
						String primarymodeOfSigninV1 = params.getModeOfSigninV1();
						if(IAMUtil.isValid(primarymodeOfSigninV1)) {
							String mos = toModeofSigninString(primarymodeOfSigninV1, factor.getMFASigninMode().dbValue() );
							if(factor instanceof DeviceAuthFactor)
							{
								DeviceAuthFactor dev =  (DeviceAuthFactor) factor;
								if(IAMUtil.isValid(dev.getDevicePref())) {
									mos = addDevicePreference(mos, String.valueOf(dev.getDevicePref().getValue()));
								}
							}
							params.setModeOfSigninV1(mos);
						}
						
						if(AccountsConstants.MFAPreference.isMyzohoAppMode(factor.getMFASigninMode().dbValue())) 
						{
							AccountsProto.Account.User.UserDevice device = ((DeviceAuthFactor) factor).getUserDevice();
							JSONObject devdetails = new JSONObject();
							devdetails.put("token", device.getDeviceToken());
							devdetails.put("mode", device.getMode());
							params.setUserDeviceDetails(devdetails);
						}
						
						if(params.getIsSuspiciousSignin() == SuspiciousSignin.Suspicious.SUSPICIOUS.getType()) {
							AuditUtil.doAudit(user.getZaid(), user.getZuid(), IAMUtil.getCookie(request, "stk"), SigninUtil.getRequestType().getType(),
									factor.getMFASigninMode().dbValue(), 1, null, null,AccountsAuditConstants.FeatureStatisticsAudit.AMFAAudit);
						}
					}
				}
				else {
					code = IAMStatusCode.StatusCode.CURRENT_MFA_NOT_IN_ENFORCED_MODE;
				}
				// Only the MFA path takes the identity provider from the request. The primary path
				// always reports ZOHO.
				idp = Util.getIDP(request);
			}
			
			IAMResponse iamResponse = new IAMResponse(icrestURI);
			if(code == null) {
				for(Authenticator.AuthPolicy policy : policies)
    			{
					code = policy.checkPolicyAllowed(user, request, iamResponse,params);
   			
					if(code == null) {
						continue;
					}
					else if( (IAMStatusCode.StatusCode.MFA_REDIRECTION == code) || IAMStatusCode.StatusCode.SUSPICIOUS_SIGNIN == code)  {
						JSONObject response = handleMFA(user, params, request, icrestURI);
						if(response != null) {
							return response;
						}
						code = null;
						continue;
					}
					break;
    			}
				// The deferred expiry or mismatch status comes back only after every policy has
				// passed, and only when the primary mode is PASSWORD. A policy failure therefore
				// always wins over an expired password.
				if(code == null && AccountsConstants.SignInPrimaryModes.PASSWORD == params.getPrimarySignInMode()) {
					code = params.getPasswordExpiredorADPPVerificationStatus();
				}
				
    			if(IAMStatusCode.StatusCode.OTP_EXPIRED == code || IAMStatusCode.StatusCode.PASSWORD_EXPIRED == code || IAMStatusCode.StatusCode.PASSWORD_AUTHDOMAIN_MISMATCH == code) {
    				icrestURI.getRESTRepresentation().addCustomProperty("code", code.getCode()).setMessage(code.getMessage());
    				return handleExpiry(user, params, request, authType);
    			}
			}
			if(code == null)  {
				if(AccountsInternalConst.AuthType.primary == authType)  {
					// MDM self-enrolment takes priority over pre-announcements and session
					// generation.
					if(params.isMDMSelfEnrollAllowed()) {
						icrestURI.getRESTRepresentation()
						.addCustomProperty("code", IAMStatusCode.StatusCode.SIGNIN_SUCCESS_MDM_APP_REDIRECTION.getCode())
						.setMessage(IAMStatusCode.StatusCode.SIGNIN_SUCCESS_MDM_APP_REDIRECTION.getMessage());
						return handleManagedDeviceEnroll(user, params);
					}

					String returnUrl = Announcement.runPreAnnouncement(user,params,request,iamResponse);
					if(returnUrl != null)  {
						JSONObject json = new JSONObject();
						json.put("redirect_uri", returnUrl);
						icrestURI.getRESTRepresentation()
						.addCustomProperty("code", IAMStatusCode.StatusCode.PRE_ANNOUCEMENT_REDIRECTION.getCode())
						.setMessage(IAMStatusCode.StatusCode.PRE_ANNOUCEMENT_REDIRECTION.getMessage());
						return json;
					}
					return handleSessionGeneration(user, params, request, iamResponse);
				}
				else {
					// A successful MFA step with a temp token only writes the updated params back
					// into that token and reports success. No session is created here.
					if(CSPersistenceAPIImpl.getTempTokenDetailFromThreadLocal() != null) {
						JSONObject authTokenDetails = new JSONObject();
						if(params != null) {
							authTokenDetails.put("params", params.toJson().toString());
						}
						CSPersistenceAPIImpl.updateRedisTempToken(user, authTokenDetails);
						JSONObject json = new JSONObject();
						json.put("status", "success");
						return json;
					}
				}
			}
			
			// Both i18n arguments stay null unless the user is not active in the requested
			// service.
			Object[] i18nParams = new Object[2];
			if(code == IAMStatusCode.StatusCode.USER_NOT_ACTIVE_IN_SERVICE) {
				Service service = Util.getServiceObject(request.getParameter("servicename"));
				i18nParams[0] = service != null ? service.getDisplayName() : "";
				i18nParams[1] = Util.getSupportEmailId(user);
			}
			
			incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.GENERAL_ERROR, code, getI18NKeyForPolicyErrors(code, user), false, com.zoho.accounts.internal.util.Util.isClientPortalUser(user), IAMUtil.isValid(params.getIAM_CID()) ?  AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_MOBILE_LOGIN : AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_WEB_LOGIN, params, idp, factor, i18nParams);
			return null;
		} 
		catch(ICRESTException ex)
		{
			// The factor is cast to DeviceAuthFactor here because a pending push comes from a
			// device factor.
			if(code == IAMStatusCode.StatusCode.DEVICE_PUSH_PENDING) {
				ex.addCustomData("is_active", UserDeviceUtil.isUserDeviceActive(((DeviceAuthFactor)factor).getUserDevice()));
			}
			throw ex;
		}
		catch (Exception ex) 
		{
			// Any unexpected failure reaches the client as a generic ERROR_IN_PROCESS.
			LOGGER.log(Level.WARNING, "Exception while constructing response ", ex);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
						.setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
	}
	
	public static JSONObject handleSessionGeneration(User user, SignInParams params, HttpServletRequest request, IAMResponse iamResponse) throws ResourceException {
		boolean isReAuth = false;
		// Re-auth is taken from the token pair details only when a ticket exists and the primary
		// IDP is Zoho. The thread-local flag is read only when that condition fails.
		if(IAMUtil.getCurrentTicket() != null && params.getPrimarySignInMode() != null && params.getPrimarySignInMode().isIDPZoho()) {
			AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails tokenPairDetails = CSPersistenceAPIImpl.getUserTokenPairDetails(IAMUtil.getCurrentUser());
			if(tokenPairDetails != null) {
				JSONObject details = new JSONObject(tokenPairDetails.getDetails());
				if(details != null && details.has("reauth_signin") && "true".equalsIgnoreCase(details.getString("reauth_signin"))) {
					isReAuth = true;
				}
			}
		}
		else if("true".equalsIgnoreCase((String) ThreadLocalObjects.getThreadLocal("custome_auth_mode", "false"))) {
			isReAuth = true;
		}

		if(isReAuth) {
			return ReauthUtil.handleReAuthSessionGeneration(user, params, request, iamResponse, null, null);
		}
		else {
			return handleTokenPairSessionGeneration(user, params, request, iamResponse, true);
		}
	}
	
	public static JSONObject generateSecondaryAuthResponse(AuthFactor factor, User user, IAMStatusCode.StatusCode code) throws IAMException, ICRESTException 
	{
		// A factor that produces no challenge data is reported as invalid input.
		JSONObject data = factor.generateForSecondaryAuthentication();
		if(data != null) {
			SignInParams sp = getSigninParamsFromTempToken();
			if(sp != null) {
				if(sp.getIsSuspiciousSignin() == SuspiciousSignin.Suspicious.SUSPICIOUS.getType()) {
					AuditUtil.doAudit(user.getZaid(), user.getZuid(), IAMUtil.getCookie(IAMUtil.getCurrentRequest(), "stk"), SigninUtil.getRequestType().getType(),
							factor.getMFASigninMode().dbValue(), 0, code.getCode(), code.getMessage(),AccountsAuditConstants.FeatureStatisticsAudit.AMFAAudit);
				}
			}
			return data;
		}
		throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.INPUT"));
	}

	
	private static JSONObject handleExpiry(User user, SignInParams params, HttpServletRequest request, AccountsInternalConst.AuthType authType) throws ICRESTException
	{
		try
		{
			if(AccountsInternalConst.AuthType.mfa == authType)
				CSPersistenceAPIImpl.deleteRedisTempData(user); //drop the existing temp token before issuing a new one
			JSONObject authTokenDetails = new JSONObject();
			if(params != null) {
				authTokenDetails.put("params", params.toJson().toString());
			}
			// A suspicious sign-in that reaches expiry handling has its location marked trusted
			// before the temp token is issued.
			if(params.getIsSuspiciousSignin() == SuspiciousSignin.Suspicious.SUSPICIOUS.getType()) {
				Util.addTrustedLocation(user);
			}

			// The response carries a short-lived token and the password policy, so the client can
			// finish the password change.
			String token = generateTempAuthToken(request, user, authTokenDetails, AccountsConstants.TokenType.passexp_or_adpp_mismatch);
			JSONObject json = new JSONObject();
			json.put("token", token);
			
			json.put("pwdpolicy", WebClientUtil.getPasswordPolicy(user, null));
			return json;
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while constructing temp token data", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
	}
	
	public static void setSignInTrackCookie(HttpServletRequest request, HttpServletResponse response)
	{
		String signIncookie = IAMUtil.getCookie(request, "stk");
		// An existing tracking cookie is kept. A new one is an MD5 of the IP, user agent, time and
		// a random code.
		if(!Util.isValid(signIncookie))
		{
			signIncookie = IAMUtil.MD5(request.getRemoteAddr() + request.getHeader("User-Agent") + String.valueOf(System.currentTimeMillis()) + MailUtil.Generator.RandomCode.generate());
			// A max age of -1 makes this a browser-session cookie.
			IAMUtil.addCookie(response, "stk",signIncookie,null,-1,true, true);
		}		 
	}
	
	public static boolean isLastLoggedInCountry(User user, JSONObject location) {
		try {
			// True when a properties row exists whose last login country equals the given country.
			// A failed lookup returns false.
			return Accounts.getUserAccountsPropertiesURI(user.getZaid(), user.getZuid()).getQueryString()
				  .setCriteria(new Criteria(Accounts.RESOURCE.USERACCOUNTSPROPERTIES.LAST_LOGIN_COUNTRY, location.optString("country")))
				  .build()
				  .GET() != null;
		} catch (ResourceException e) {
			LOGGER.log(Level.SEVERE, "Exception while fetching user last logged in country", e);
			return false;
		}
	}
	
	public static String getMorphedMobile(String mobile)
	{
		String dialingCode = null;
		// For IAM-format numbers, only the local number is masked, and the dialing code is put
		// back afterwards.
		if(IAMUtil.isValidIAMMobileFormat(mobile)) 
		{
			UserPhone up = new UserPhone(mobile);
			mobile = up.getPhoneNumber();
			dialingCode = up.getDialingCode();
		}
		else if (!IAMUtil.isValidPhoneNumber(mobile))
		{
			return null;
		}
		// Keeps the first two and last two characters and masks the rest. For example, 9876543210
		// becomes 98******10. The input needs at least four characters.
		StringBuilder morphedMobileBuilder = new StringBuilder();
		morphedMobileBuilder.append(mobile.substring(0, 2)).append(mobile.substring(2, mobile.length()-2).replaceAll(".", "*")).append(mobile.substring(mobile.length()-2));
		mobile = morphedMobileBuilder.toString();
		
		if(dialingCode != null) {
			mobile = UserPhone.formatToIAMMobile(dialingCode, mobile);
		}
		return mobile;
	}
	
	public static boolean isDigestExpired(long time)
	{
		// Validity is in minutes and defaults to 10, so 10 gives 600000 ms.
		long validity = (Long) AccountsConfiguration.getConfigurationTyped("signin.digest.validity", 10L);
		// A time of -1 always counts as expired. Reaching the validity exactly also counts as
		// expired.
		if(time == -1 || (System.currentTimeMillis() - time) >= (validity * 1 * 1000 * 60))
		{
			return true;
		}
		return false;
	}
}
