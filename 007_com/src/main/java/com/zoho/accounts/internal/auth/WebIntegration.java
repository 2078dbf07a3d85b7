/*
 * Web-browser behaviour for the sign-in lookup and authentication flow, supplied by overriding
 * hooks of AuthIntegrationManager. Most hooks write keys into a lookup JSON object passed in by
 * the caller. The geo hook instead throws an ICRESTException carrying a redirect. The
 * failed-sign-in audit works out which client identifier to record and then delegates to the base
 * class. The pre-announcement hook sets a status code on the REST representation and returns a
 * redirect JSON, or null to let sign-in continue. Data lookups go through the inherited
 * dataHandler.
 */
package com.zoho.accounts.internal.auth;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.AuthFactorUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.internal.filter.AccountsSecurityProvider;
import com.adventnet.iam.security.AccessInfo;
import com.adventnet.iam.security.ThrottleRule;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.SignupParams;
import com.zoho.accounts.internal.announcement.Announcement;
import com.zoho.accounts.internal.recovery.RecoveryUtil;
import com.zoho.accounts.internal.signin.AuthModesManager;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.SignupUtil;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebIntegration extends AuthIntegrationManager
{
	private static final Logger LOGGER = Logger.getLogger(WebIntegration.class.getName());
	public WebIntegration()
	{
		super(AuthRequestHandler.AuthRequestHandlerImpl.ZohoWeb);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public boolean findUserGeoLocation(String lookupIdentifier, JSONObject lookupData) throws ICRESTException
	{
		// A non-null location means the identifier belongs to another data centre, so this method
		// never returns true: it either throws or returns false.
		SystemResourceProto.DCLocation dcLocation = dataHandler.getGeoDCLocation(lookupIdentifier);
		if(dcLocation != null)
		{
			// The redirect points at the sign-in page of the other data centre's server and
			// travels to the client inside the exception's custom "data" entry.
			lookupData.put("redirect_uri", (DCLUtil.getServerUrl(dcLocation) + Util.AccountsUIURLs.SIGNIN_PAGE.getURI()));
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
							.setCustomErrorCode(IAMStatusCode.StatusCode.USER_EXISTS_IN_ANOTHER_DC.getCode())
							.setCustomErrorMessage(IAMStatusCode.StatusCode.USER_EXISTS_IN_ANOTHER_DC.getMessage())
							.addCustomData("data", lookupData);
		}
		return false;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void handleSignupOnSignin(HttpServletRequest request, ICRESTUri restURI, String identifier, JSONObject lookupResponse) throws ICRESTException, IAMException
	{
		SignupUtil.CaptchaUsecase usecase = SignupUtil.CaptchaUsecase.SIGNUP;
		boolean isCaptchaVerified = SignupUtil.verifyAndGenerateSignupThrottleCaptcha(request, request.getParameter("cdigest"), request.getParameter("captcha"), usecase);
		if(!isCaptchaVerified) {
			// The throttle key is the use case's key name joined with the caller's IP address, so
			// counts are kept per IP for each use case.
			AccessInfo accessInfo = AccessInfo.getServiceScopeInstance(usecase.getKeyName() + IAMUtil.getRemoteUserIPAddress(request), usecase.getThrottleRule(), AccountsSecurityProvider.getCaptchaRollingConfig());
			// Only the first rule in the map is read; its key is the timestamp passed to
			// getAccessCount below.
			Map.Entry<Long, ThrottleRule> entry = (Map.Entry) accessInfo.getThrottlesRule().getThrottleRuleMap().entrySet().iterator().next();
			long ts = entry.getKey();
			// The check is for strict equality, so the second call, with null digest and captcha,
			// happens only on the request where the count reaches the threshold exactly, not on
			// later ones.
			if(accessInfo.getAccessCount(ts) == entry.getValue().getThreshold()) {
				SignupUtil.verifyAndGenerateSignupThrottleCaptcha(request, null, null, usecase);
			}
		}
		
		// Signup validation runs only for identifiers that are valid email ids; any exception it
		// throws propagates and signup_url is never added.
		if(IAMUtil.isValidEmailId(identifier))
		{
			SignupParams signupParams = new SignupParams(identifier, ClientPortalUtil.getCurrentZAID());
			SignupUtil.doValidate(request, new IAMResponse(restURI), signupParams);
		}
		
		// The returned signup URL always carries force_signup=true.
		lookupResponse.put("signup_url", IAMUtil.appendParam(SigninUtil.getSignupURL(request), "force_signup", "true"));
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void handlePasswordLessLookupResponse(AuthModesManager manager, JSONArray enforcedModes, JSONObject lookupData)
	{
		// Passwordless means the only enforced mode is device: [device] gives true, while [device,
		// password] fails the length check.
		boolean isPasswordless = enforcedModes.length() == 1 && SigninUtil.isCurrentModeAllowed(enforcedModes, AccountsConstants.SignInPrimaryModes.DEVICE.getPrimaryMode());
		// The note is shown only when the user's default preference is not already device sign-in.
		if(isPasswordless && manager.getDefaultPreference() != AccountsInternalConst.SigninPreference.device.getIntValue())
		{
			lookupData.put("showNotePasswordLessEnforced", true);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleSetPassword(User user, AuthModesManager manager, JSONObject lookupData) throws IAMException
	{
		// With a null manager, show_setpassword is left out of the response entirely rather than
		// set to false.
		if(manager != null)
		{
			boolean setPassword = false;
			if(manager.isSetPasswordAllowed())
			{
				// Comparing against the literal "true" makes a null or any other configured value
				// count as disabled.
				boolean isRoutingPolicyFlowEnabled = "true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue());
				if(isRoutingPolicyFlowEnabled)
				{
					List<AccountsConstants.SignInPrimaryModes> enforcedSpModes = AuthFactorUtil.getEnforcedSigninPrimaryModes(user);
					// A null enforced-mode list is treated as no restriction, so password setting
					// stays allowed.
					setPassword = enforcedSpModes == null || enforcedSpModes.contains(AccountsConstants.SignInPrimaryModes.PASSWORD);
				}
				else
				{
					setPassword  = true;
				}
			}
			// Set-password also needs the display option, which defaults to true, and must not
			// combine a client portal with unconfirmed sign-in mode; for example, a client portal
			// allowing unconfirmed sign-in always yields false.
			setPassword = setPassword && (Boolean) AccountsConfiguration.getConfigurationTyped("display.setpassword.option", true) && (!dataHandler.isClientPortal() || !dataHandler.isUnconfirmedSigninModeAllowed());
			lookupData.put("show_setpassword", setPassword);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleOrgContactForLookupResponse(User user, JSONObject lookupData) throws Exception 
	{
		JSONObject data = RecoveryUtil.getOrgContactDetails(user, dataHandler);
		// Both admin and doc_link are written only when the contact details contain org_contact.
		if(data != null && data.has("org_contact"))
		{
			lookupData.put("admin", data.getString("org_contact"));
			lookupData.put("doc_link", AccountsConfiguration.getConfiguration("iam.login.contact.admin.learnwhy.link", "https://shortlinks.example/contactadmin_signin"));
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleExternalUserLookupResponse(HttpServletRequest request, SignInParams sparams, JSONObject lookupData) throws IAMException 
	{
		if(sparams.isExternalUser())
		{
			// The display name is the org name of the app account found from the servicename and
			// portal_id request parameters.
			String dispName = Util.appAccountVOAPI
					.getAppAccount(
							AccountsConstants.OrgType.getAppAccountOrgType(request.getParameter("servicename")).getType(),
							IAMUtil.getLong(request.getParameter("portal_id"))).getOrgName();
			lookupData.put("ext_usr", true);
			lookupData.put("ext_msg", I18NUtil.getMessage("IAM.EXTERNAL.USER.MESSAGE", dispName, AccountsConfiguration.IAM_EXTERNALUSER_FAQ_LINK.getValue()));
		}
	}

	@Override
	public void doSigninFailedAudit(String loginID, String zaid, String zuid, HttpServletRequest request, IAMStatusCode.StatusCode statusCode, boolean isClientPortal, AccountsAuditConstants.SignInFailedRequestType failedType, AccountsConstants.IdentityProvider idp, SignInParams signinParams, String invalidInput, AccountsConstants.SignInPrimaryModes inputType, String clientID) 
	{
		// The client id handed to the base audit is derived here from signinParams or the current
		// OAuth token, not taken from the clientID argument.
		String clientId = null;
		if(signinParams != null)
		{
			clientId = signinParams.getIAM_CID();
		}
		
		OAuthToken oAuthToken;
		// Because of short-circuiting, the token is fetched only for web relogin failures; with a
		// valid token the failure is recorded as a mobile relogin under the token's client ZID.
		if(failedType == AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_WEB_RELOGIN && (IAMUtil.isValid((oAuthToken = AccountsUtil.getCurrentOAuthToken()))))
		{
			clientId = oAuthToken.getClientZID();
			failedType = AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_MOBILE_RELOGIN;
		}
		else if(IAMUtil.isValid(clientId))
		{
			try {
				// The id from signinParams is mapped to its ZID; if that lookup fails, the
				// original id is kept for the audit.
				clientId = Util.oauthAPI.getClientZid(clientId);
			} catch (IAMException e) {
				LOGGER.log(Level.WARNING, "Exception occured while fetching clientzid from client id", e);
			}
		}
		
		super.doSigninFailedAudit(loginID, zaid, zuid, request, statusCode, isClientPortal, 
			failedType, idp, signinParams, invalidInput, inputType, clientId);
	}

	@Override
	public JSONObject handlePreAnnouncements(AccountsInternalConst.AuthType authType, User user, SignInParams params, 
		HttpServletRequest request, ICRESTUri restURI, ResourceObject payload) throws Exception 
	{
		// Only primary authentication can trigger these redirects; every other auth type returns
		// null.
		if(AccountsInternalConst.AuthType.primary == authType)
		{
			if(params.isMDMSelfEnrollAllowed())
			{
				// For MDM self-enrolment, the success code and message are set before returning
				// the enrolment response.
				restURI.getRESTRepresentation()
					.addCustomProperty(
						"code", 
						IAMStatusCode.StatusCode.SIGNIN_SUCCESS_MDM_APP_REDIRECTION.getCode()
					)
					.setMessage(IAMStatusCode.StatusCode.SIGNIN_SUCCESS_MDM_APP_REDIRECTION.getMessage());
				
				return SigninUtil.handleManagedDeviceEnroll(user, params);
			}
			else
			{
				String returnUrl = Announcement.runPreAnnouncement(user, params, request, new IAMResponse(restURI));
				// A null URL means no pre-announcement applies, and control falls through to
				// return null.
				if(returnUrl != null)
				{
					JSONObject json = new JSONObject();
					json.put("redirect_uri", returnUrl);
					
					restURI.getRESTRepresentation()
							.addCustomProperty(
								"code",
								IAMStatusCode.StatusCode.PRE_ANNOUCEMENT_REDIRECTION.getCode()
							)
							.setMessage(IAMStatusCode.StatusCode.PRE_ANNOUCEMENT_REDIRECTION.getMessage());
					return json;
				}
			}
		}
		return null;
	}
	
	@Override
	public IntegrationType getType() {
		return IntegrationType.WEB;
	}
}
