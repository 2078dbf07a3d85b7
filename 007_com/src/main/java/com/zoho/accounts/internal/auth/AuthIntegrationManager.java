/*
 * Abstract base for the integrations that drive sign-in and sign-up. Each instance holds a request
 * handler, the DataHandler instance and its own AuthContext. authenticate,
 * isUserAllowedForIntegration and handleSessionGeneration pass that context to the handler, so
 * handler decisions see whatever subclasses stored in it, such as OAuth parameters or the
 * integration ID. getIntegration caches one integration per thread and creates a WebIntegration
 * when none is cached. getDigest builds an encrypted digest that binds the user, time, stk cookie,
 * identifier, primary modes and integration ID.
 */
package com.zoho.accounts.internal.auth;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.OAuthParams;
import com.zoho.accounts.internal.SignupParams;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.signin.AuthModesManager;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.SignupUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AuthIntegrationManager {
	/**
	 * Key under which getIntegration caches the current thread's integration in
	 * ThreadLocalObjects.
	 */
	public static final String INTEGRATION_CACHE_KEY = "auth_integration";
	private static final Logger LOGGER = Logger.getLogger(AuthIntegrationManager.class.getName());
	protected AuthRequestHandler requestHandler;
	protected AuthContext context;
	protected DataHandler dataHandler;

	/**
	 * Each integration gets a fresh, empty AuthContext. Subclass constructors fill it after this
	 * call.
	 */
	public AuthIntegrationManager(AuthRequestHandler requestHandler) {
		this.requestHandler = requestHandler;
		this.dataHandler = DataHandler.getInstance();
		this.context = new AuthContext();
	}

	/**
	 * Authenticates the request through the request handler, using this
	 * integration's context.
	 *
	 * @param request the current request
	 * @return boolean value - truth of the authentication
	 *
	 * @throws ICRESTException when the request handler rejects the request
	 */
	public final boolean authenticate(HttpServletRequest request) throws ICRESTException {
		return requestHandler.authenticate(context ,request);
	}

	/**
	 * Delegates to the handler together with this integration's context.
	 */
	public final boolean isUserAllowedForIntegration(User user) throws Exception {
		return requestHandler.isUserAllowedForIntegration(context, user);
	}

	/**
	 * Returns null when the handler has no default response handler, so callers must handle a null
	 * session response.
	 */
	public JSONObject handleSessionGeneration(AccountsInternalConst.AuthType authType, User user, SignInParams sparams,
			HttpServletRequest request, ICRESTUri currentRestUri, ResourceObject payload) throws Exception {
		if(requestHandler.getDefaultResponseHandler() != null) {
			return requestHandler.getDefaultResponseHandler().handleSessionGeneration(
					context, authType, user, sparams, request, currentRestUri, payload);
		}
		return null;
	}

	public abstract IntegrationType getType();

	public String getIntegrationID() {
		return context.getIntegrationID();
	}

	/**
	 * Settings read through getConfigurationValue. Both are marked exposable.
	 */
	public static enum IntegrationConfiguration{
		SIGNUP_ON_SIGNIN(true),
		DEFAULT_SIGN_UP_MODE(true);
		
		private final boolean exposable;

		IntegrationConfiguration(boolean exposable) {
			this.exposable = exposable;
		}

		public String getName() {
			return this.name();
		}

		/**
		 * Whether the setting may be sent to the clients that start a sign-in or sign-up.
		 */
		public boolean isExposable() {
			return exposable;
		}
	}

	/**
	 * The type that this integration's sign-ups are audited under: the mobile sign-up for the
	 * mobile app integration, the plain sign-up otherwise.
	 */
	public AccountsAuditConstants.AuditSignupType getAuditSignupType() {
		return getType() == IntegrationType.MOBILE_APP ? AccountsAuditConstants.AuditSignupType.MOB_SIGNUP : AccountsAuditConstants.AuditSignupType.SIGN_UP;
	}
	public abstract boolean findUserGeoLocation(String lookUpIdentifier, JSONObject lookupData) throws ICRESTException;
	public abstract void handleSignupOnSignin(HttpServletRequest request, ICRESTUri restURI,
			String lookUpIdentifier, JSONObject lookupData) throws ICRESTException, IAMException;

	public abstract void handlePasswordLessLookupResponse(AuthModesManager manager,JSONArray enforcedModes, JSONObject lookupData);

	public abstract void handleSetPassword(User user, AuthModesManager manager, JSONObject lookupData) throws IAMException;

	public abstract void handleOrgContactForLookupResponse(User user, JSONObject lookupData) throws Exception;

	public abstract void handleExternalUserLookupResponse(HttpServletRequest request, SignInParams sparams, JSONObject lookupData) throws IAMException;

	/**
	 * SIGNUP_ON_SIGNIN yields "true" or "false", and DEFAULT_SIGN_UP_MODE yields the mode string.
	 * The result is null for a null argument or when the DataHandler throws, and such an error is
	 * only logged. The default branch matches no current constant.
	 */
	public String getConfigurationValue(IntegrationConfiguration customization) {
		if(customization != null) {
			try {
				switch(customization) {
				case SIGNUP_ON_SIGNIN:
					return String.valueOf(dataHandler.isSignupOnSignin());
				case DEFAULT_SIGN_UP_MODE:
					return dataHandler.getDefaultSignupMode().getMode();
				default:
					break;
				}
			} catch (Exception e) {
				LOGGER.log(Level.WARNING,"Excpetion while fetching configuration",e);
			}
		}
		return null;
	}

	/**
	 * The request supplies the remote address, the "servicename" parameter, the Referer and
	 * User-Agent headers and the stk cookie. The time is the current moment. Any failure is logged
	 * and never reaches the sign-in flow.
	 */
	public void doSigninFailedAudit(String loginID, String zaid, String zuid, HttpServletRequest request,
			IAMStatusCode.StatusCode statusCode, boolean isClientPortal, AccountsAuditConstants.SignInFailedRequestType failedType, AccountsConstants.IdentityProvider idp, SignInParams signinParams, String invalidInput,
			AccountsConstants.SignInPrimaryModes inputType,String clientID) {
		try {
			AuditProxy.getAuditAPI().doWebSignInFailedAudit(loginID, zuid, zaid, request.getRemoteAddr(), request.getParameter("servicename"), request.getHeader("Referer"), 
					request.getHeader("User-Agent"), System.currentTimeMillis(), statusCode.getAuditCode(), 
					IAMUtil.getCookie(request, "stk"), failedType.getValue(), clientID, isClientPortal, idp, invalidInput, 
					inputType);
		} catch(Exception e) {
			LOGGER.log(Level.WARNING,"Exception in Auditing",e);
		}
	}

	/**
	 * Passes the integration ID as extra info, so the digest is tied to this integration.
	 */
	public String generatePrimaryFactorDigest(User user, String lookupIdentifier, String enforcedPrimaryModes)
            throws Exception {
		return getDigest(user.getZuid(), lookupIdentifier, enforcedPrimaryModes,context.getIntegrationID());
	}

	public abstract JSONObject handlePreAnnouncements(AccountsInternalConst.AuthType authType, User user, SignInParams params,
	HttpServletRequest request, ICRESTUri currentRestUri, ResourceObject payload) throws Exception;

	/**
	 * The response of a sign-in or sign-up resource as this integration sends it; unchanged here.
	 */
	public JSONObject handleResponse(AuthAction action, ICRESTUri uri, ICRESTConstants.Method method, JSONObject response) {
		return response;
	}

	/**
	 * Registers the verified sign-up and opens its session.
	 */
	public JSONObject handleSessionGenerationOnSignup(HttpServletRequest request, Accounts.RegisterURI registerURI,
			SignupParams signupParams, ICRESTUri icrestURI) throws ICRESTException {
		return SignupUtil.addUserWithSession(request, new IAMResponse(icrestURI), registerURI, signupParams);
	}

	/**
	 * The mail of the given type for this integration.
	 */
	public SendMail getMailInstance(SendMail.MailType mailType, String email, JSONObject json) throws IAMException {
		return SendMail.getNewInstance(mailType, email, json);
	}

	/**
	 * Whether this integration signs up users in the given mode; every mode here.
	 */
	public boolean isSignUpModeSupported(String mode) {
		return mode != null;
	}

	/**
	 * The sign-in and sign-up resources whose responses an integration shapes.
	 */
	public enum AuthAction {
		LOOKUP,
		PASSWORD_AUTH,
		OTP_AUTH,
		SIGNUP,
		AUTH_INIT,
		SIGNUP_OTP_VERIFY;
	}
	
    
	/**
	 * Mutable per-integration state shared with the request handler on every delegated call.
	 */
	public static class AuthContext{
		private String appName; 
		private String zaid;
		private String integrationID;
		private boolean isClientPortal;
		private OAuthToken oauthToken;
		private OAuthParams oauthParams;

		public OAuthParams getOAuthParams() {
			return oauthParams;
		}

		public void setOAuthParams(OAuthParams oauthParams) {
			this.oauthParams = oauthParams;
		}

		public String getAppName() {
			return appName;
		}

		/**
		 * The field is always set. The request attribute "pa.servicename" is also set, but only
		 * when a current request exists and the name is valid.
		 */
		public void setAppName(String appName) {
			if(IAMUtil.getCurrentRequest()!=null && Util.isValid(appName)) {
				IAMUtil.getCurrentRequest().setAttribute("pa.servicename", appName);
			}
			this.appName = appName;
		}

		public String getZaid() {
			return zaid;
		}

		public void setZaid(String zaid) {
			this.zaid = zaid;
		}

		public String getIntegrationID() {
			return integrationID;
		}

		public void setIntegrationID(String integrationID) {
			this.integrationID = integrationID;
		}

		public OAuthToken getOauthToken() {
			return oauthToken;
		}

		public void setOauthToken(OAuthToken oauthToken) {
			this.oauthToken = oauthToken;
		}

		public boolean isClientPortal() {
			return isClientPortal;
		}

		public void setClientPortal(boolean isClientPortal) {
			this.isClientPortal = isClientPortal;
		}
		
		
	}
	/**
	 * getAuditSignupType checks for MOBILE_APP to choose the mobile sign-up audit type.
	 */
	public enum IntegrationType{
		WEB,
		MOBILE_APP,
		CIAM;
	}

	public static String getDigest(String zuid, String identifier, String primaryFactor ,String extraInfo)
			throws Exception {
		LOGGER.log(Level.WARNING, "Signin Identifier getDigest {0} ", new Object[] { identifier });
		String failedSignIn_Cookie = IAMUtil.getCookie(IAMUtil.getCurrentRequest(), "stk");
		String uniqueString = zuid + ":" + System.currentTimeMillis() + ":"
				+ failedSignIn_Cookie + ":" + identifier + ":" + primaryFactor;
		if(Util.isValid(extraInfo))
			uniqueString = uniqueString + ":" + extraInfo;
		return CryptoUtil.EAREncrypt("accounts.ear.secret.label", uniqueString, false);

	}
	/**
	 * Returns whatever is cached for this thread under INTEGRATION_CACHE_KEY. Only when nothing is
	 * cached does it create a WebIntegration and cache it, and later calls on the thread reuse
	 * that instance.
	 */
	public static AuthIntegrationManager getIntegration() {
		AuthIntegrationManager authenticatedIntegration=(AuthIntegrationManager)ThreadLocalObjects.getThreadLocal(INTEGRATION_CACHE_KEY);
		if(authenticatedIntegration == null) {
			authenticatedIntegration=new WebIntegration();
			ThreadLocalObjects.addToThreadLocal(INTEGRATION_CACHE_KEY, authenticatedIntegration);
		}
		return authenticatedIntegration;
	}
}
