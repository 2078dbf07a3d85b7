/*
 * Base for sign-in integrations driven by API clients. The constructor stores the OAuth parameters
 * in the shared AuthContext and uses the client's zid as the integration ID. A lookup for a user
 * located in another data centre fails with an error that carries that location. Sign-up on
 * sign-in only reports the default sign-up mode. Failed sign-ins are audited as API logins under
 * the integration ID, and the remaining lookup hooks leave the response unchanged.
 */
package com.zoho.accounts.internal.auth;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthParams;
import com.zoho.accounts.internal.signin.AuthModesManager;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class APIIntegration extends AuthIntegrationManager {
	private static final Logger LOGGER = Logger.getLogger(APIIntegration.class.getName());
	/**
	 * Builds the OAuth parameters from the current request.
	 */
	public APIIntegration(AuthRequestHandler requestHandler) {
		this(requestHandler, new OAuthParams(IAMUtil.getCurrentRequest()));
	}

	public APIIntegration(AuthRequestHandler requestHandler, OAuthParams oauthParams) {
		super(requestHandler);
		HttpServletRequest request=IAMUtil.getCurrentRequest();
		if(oauthParams!=null) {
			// Falls back to the request's client_id parameter when the parameters hold no valid
			// client ID.
			if(!Util.isValid(oauthParams.getClientId()) && request.getParameter("client_id")!=null) {
				String clientID = request.getParameter("client_id");
				oauthParams.setClientId(clientID);
			}
			this.context.setOAuthParams(oauthParams);
			// If the client cannot be resolved, the integration ID stays unset. The error is
			// logged and construction continues.
			try {
				String integrationID = oauthParams.getOAuthClientObject().getClientZid();
				this.context.setIntegrationID(integrationID);
			} catch (IAMException | OAuthException e) {
				LOGGER.log(Level.WARNING,"Exception while fetching Client ZID",e);
			}
		}
		
	}

	/**
	 * Never returns true. It returns false when the user has no geo data-centre location.
	 * Otherwise it puts the location under "dc_info" in lookupData and throws
	 * USER_EXISTS_IN_ANOTHER_DC, with lookupData attached as "data".
	 */
	@Override
	public boolean findUserGeoLocation(String lookupIdentifier,JSONObject lookupData) throws ICRESTException {
		SystemResourceProto.DCLocation location = dataHandler.getGeoDCLocation(lookupIdentifier);
		if(location!=null) {
			lookupData.put("dc_info", location.getLocation());
			throw new ICRESTException(
					ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(
							IAMStatusCode.StatusCode.USER_EXISTS_IN_ANOTHER_DC.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.USER_EXISTS_IN_ANOTHER_DC.getMessage()).addCustomData("data", lookupData);
		}
		return false;
	}

	

	/**
	 * Only adds "signup_mode" with the configured default mode. That value is null if reading the
	 * configuration failed.
	 */
	@Override
	public void handleSignupOnSignin(HttpServletRequest request, ICRESTUri restURI, String identifier,JSONObject lookupResponse)
			throws ICRESTException,IAMException {
		lookupResponse.put("signup_mode", getConfigurationValue(AuthIntegrationManager.IntegrationConfiguration.DEFAULT_SIGN_UP_MODE));
	}

	/**
	 * This hook and the three after it are deliberately empty for API clients, so lookupData
	 * passes through unchanged.
	 */
	@Override
	public void handlePasswordLessLookupResponse(AuthModesManager manager,JSONArray enforcedModes, JSONObject lookupData) {

	}

	@Override
	public void handleSetPassword(User user, AuthModesManager manager,JSONObject lookupData) throws IAMException {

	}

	@Override
	public void handleOrgContactForLookupResponse(User user,JSONObject lookupData) throws Exception {

	}

	@Override
	public void handleExternalUserLookupResponse(HttpServletRequest request,
			SignInParams sparams, JSONObject lookupData) throws IAMException {

	}
	
	/**
	 * Ignores the passed failure type and client ID. The audit always records
	 * FAILURE_VIA_API_LOGIN and this integration's ID.
	 */
	@Override
	public void doSigninFailedAudit(String loginID, String zaid, String zuid, HttpServletRequest request,
			IAMStatusCode.StatusCode statusCode, boolean isClientPortal, AccountsAuditConstants.SignInFailedRequestType failedType, AccountsConstants.IdentityProvider idp, SignInParams signinParams, String invalidInput, AccountsConstants.SignInPrimaryModes inputType, String clientID) {
		super.doSigninFailedAudit(loginID, zaid, zuid, request, statusCode, isClientPortal, AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_API_LOGIN, 
				idp, signinParams,invalidInput, inputType, context.getIntegrationID());
	}

	/**
	 * API integrations add no pre-announcements, so the result is always null.
	 */
	@Override
	public JSONObject handlePreAnnouncements(AccountsInternalConst.AuthType authType, User user, SignInParams params,
			HttpServletRequest request, ICRESTUri restURI, ResourceObject payload) throws Exception {
		return null;
	}
	
}
