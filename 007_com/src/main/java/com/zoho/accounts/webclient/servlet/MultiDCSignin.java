/*
 * Moves a signed-in user between two data centres that hold the same account: the origin DC, where
 * the session lives, and a cloned DC, which needs its own session. On the origin side, the origin
 * page first checks that the account has a clone in the requested DC. It then sends the user to
 * reauthenticate, mints a temporary token and redirects to the cloned DC, or renders a sign-in
 * screen. On the cloned side, the digest from that redirect is posted back to the origin DC, and a
 * local session is built from the reply. Paths that write no redirect or page end by throwing
 * UNAUTHORISED.
 */
package com.zoho.accounts.webclient.servlet;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.SignOutQueue;
import com.zoho.accounts.internal.reauth.ReauthUtil;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.MultiDCJWEToken;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.SignupUtil;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.iam2.rest.RestProtoUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class MultiDCSignin extends HttpServlet {
	private static final long serialVersionUID = 2198681835619724017L;
	private static final Logger LOGGER = Logger.getLogger(MultiDCSignin.class.getName());
	
	/**
	 * Dispatches by URI suffix. The cloned-DC page receives the redirect built in
	 * redirectToCloneDCFromOriginDC. A GET to the origin page only serves a user already signed in
	 * here, such as the return from the reauth or login URLs built in validateMultiDCOrigin, which
	 * point back to this page with state appended.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		if(SigninUtil.isMultiDCAuthEnabled()) {
			if(request.getRequestURI().endsWith(request.getContextPath() + Util.AccountsUIURLs.MULTIDC_CLONEDC_PAGE.getURI())) {
				if(validateCloneDCUserAndGenerateSession(request, response)) {
					return;
				}
			}
			else if(request.getRequestURI().endsWith(request.getContextPath() + Util.AccountsUIURLs.MULTIDC_ORIGINDC_PAGE.getURI())) {
				try {
			        User user = IAMUtil.getCurrentUser();
					if(user != null) {
						// On the origin side the state's dc field names the cloned DC the user is
						// headed to; the cloned side reads the same field as the origin DC.
						JSONObject stateData = SigninUtil.parseMultiDCStateParam(request.getParameter("state"));
						AccountsConstants.UserOperation userOpr = stateData != null ? AccountsConstants.UserOperation.getUserOperation(stateData.optInt("usr_opr")) : null;
						if(userOpr != null) {
							// The clone lookup must succeed before any token is minted, so a state
							// naming a DC with no copy of this account ends in UNAUTHORISED.
							if(DCLUtil.getClonedUserInfoInOriginDC(user.getZaid(), user.getZuid(), stateData.optString("dc")) != null && redirectToCloneDCFromOriginDC(request, response, IAMUtil.getCurrentUser(), stateData.optString("dc"), userOpr)) {
								return;
							}
						}
					}
				}
				catch(Exception e) {
					LOGGER.log(Level.SEVERE, "Exception while MultiDC Origin Authentication from Origin Redirection: ", e);
				}
			}
		}
		// Reached when MultiDC auth is disabled, the URI matches neither page, or the handler
		// returned false.
		throw new IAMSecurityException("UNAUTHORISED");
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		if(SigninUtil.isMultiDCAuthEnabled()) {
			if(request.getRequestURI().endsWith(request.getContextPath() + Util.AccountsUIURLs.MULTIDC_ORIGINDC_PAGE.getURI())) {
				if(validateMultiDCOrigin(request, response)) {
					return;
				}
			}
		}
		throw new IAMSecurityException("UNAUTHORISED");
	}

	/**
	 * Returns true once it has written a redirect or page. Returns false when inputs are
	 * incomplete, the login ID has no clone in the requested DC, or anything throws; the caller
	 * turns false into UNAUTHORISED.
	 */
	private static boolean validateMultiDCOrigin(HttpServletRequest request, HttpServletResponse response) {
		try {
			JSONObject stateData = SigninUtil.parseMultiDCStateParam(request.getParameter("state"));
			String loginID = SigninUtil.getLoginIDfromRequest(request);
			String clonedDC = stateData!=null ? stateData.optString("dc") : null;
			User currentUser = IAMUtil.getCurrentUser();
			AccountsConstants.UserOperation userOpr = AccountsConstants.UserOperation.getUserOperation(stateData.optInt("usr_opr"));

			if(userOpr == null || !IAMUtil.isValid(clonedDC) || !IAMUtil.isValid(loginID)) {
				return false;
			}
			User user = Util.USERAPI.getUser(loginID);
			if(user != null && DCLUtil.getClonedUserInfoInOriginDC(user.getZaid(), user.getZuid(), clonedDC) != null){
				// Only a session here that belongs to the same account as the submitted login ID
				// is used directly; a different or absent session goes to the page below.
				if(currentUser != null && currentUser.getZuid().equals(user.getZuid())) {
					//Do ReAuth and Forward to same page
					if(AccountsConstants.UserOperation.REAUTH == userOpr) {
						StringBuilder reauthRedirectUrl = new StringBuilder(DataHandler.getInstance().getServerURL(request)).append(Util.AccountsUIURLs.MULTIDC_ORIGINDC_PAGE.getURI());
						String serviceurl = com.zoho.accounts.internal.util.Util.appendServiceParams(reauthRedirectUrl.toString(), request);
						serviceurl = IAMUtil.appendParam(serviceurl, "state", SigninUtil.generateMultiDCStateParam(clonedDC, userOpr));
						response.sendRedirect(IAMUtil.getReauthURL(request, serviceurl));
						return true;
					}
					// False means no token-pair digest was found in the cookies, so the code falls
					// through to render the page instead.
					if(redirectToCloneDCFromOriginDC(request, response, user, clonedDC, userOpr)) {
						return true;
					}
				}
				response.setContentType("text/html; charset=utf-8");
				Map<String, Object> dataMap = new HashMap<String, Object>();
				DataHandler dataHandler = DataHandler.getInstance();
				StringBuilder multidcAuthRedirectUrl = new StringBuilder(dataHandler.getServerURL(request)).append(Util.AccountsUIURLs.MULTIDC_ORIGINDC_PAGE.getURI());
				String multidcOriginUrl = com.zoho.accounts.internal.util.Util.appendServiceParams(multidcAuthRedirectUrl.toString(), request);
				multidcOriginUrl = IAMUtil.appendParam(multidcOriginUrl, "state", SigninUtil.generateMultiDCStateParam(clonedDC, userOpr));
				
				// Signed in here as another user, or as the same user without a token pair: the
				// page offers a logout that returns to this page, or a link to the cloned DC's
				// sign-in page.
				if(currentUser != null && IAMUtil.isValid(IAMUtil.getCurrentTicket())) {
					String logoutUrl = IAMUtil.getLogoutURL("AaaServer", multidcOriginUrl);
					String aaaServerUrl = DCLUtil.getServerUrl(DCLUtil.getDCLocation(clonedDC));
					StringBuilder forwardRedirect = new StringBuilder(aaaServerUrl).append(Util.AccountsUIURLs.SIGNIN_PAGE.getURI());
					String dataCenterRedirectUrl = com.zoho.accounts.internal.util.Util.appendServiceParams(forwardRedirect.toString(), request);
					String currentUserlogoURL = IAMProxy.getContactsServerURL(true) + "/static/file?t=user&fs=thumb&ID=" + currentUser.getZuid() + "&nocache=" + System.currentTimeMillis();
					dataMap.put("existing_user_email", currentUser.getVerifiedEmail());
					dataMap.put("existing_user_name", IAMUtil.isValid(currentUser.getDisplayName()) ? IAMEncoder.encodeHTMLAttribute(currentUser.getDisplayName().trim()) : "");
					dataMap.put("existing_user_logo", IAMEncoder.encodeHTMLAttribute(currentUserlogoURL));
					dataMap.put("current_dc", DCLUtil.getLocation());
					dataMap.put("logout_url", logoutUrl);
					dataMap.put("redirect_url", dataCenterRedirectUrl);
				}
				else {
					// Without a session, the login link's encoded serviceurl returns to this page
					// with the same state, so a successful login re-enters the origin flow.
					String loginRedirectUrl = new StringBuilder(IAMUtil.getLoginURL()).append("?servicename=").append("AaaServer").append("&serviceurl=").append(Util.encode(multidcOriginUrl)).toString();
					dataMap.put("login_url", loginRedirectUrl);
				}
				// A missing or unknown servicename falls back to AaaServer, so the display name
				// and app name are always filled.
				AppResourceProto.App app = com.zoho.accounts.internal.util.Util.getApp(request.getParameter("servicename"));
				if(app == null){
					app = com.zoho.accounts.internal.util.Util.getApp("AaaServer");
				}
				dataMap.put("service_display_name", app.getDisplayName());
				dataMap.put("service_name", app.getAppName());
				dataMap.put("signup_url", SignupUtil.getSignupURL(request));
				dataMap.put("cloned_user_email", user.getVerifiedEmail());
				TemplateLoader.loadScreenContent(request, AccountsInternalConst.ScreenFileTemplate.MULTIDC_SIGNIN, dataMap, response.getWriter());
				return true;
			}
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while handling MultiDC Origin Authentication", e);
		}
		return false;
	}

	/**
	 * Needs a token-pair cookie. Its digest ADT authorises a POST that creates a TEMPORARY token
	 * scoped to the cloned DC. That token and the operation are wrapped in a MultiDC JWE, and the
	 * browser goes to the cloned DC's page with that JWE as digest. Returns false, writing
	 * nothing, when no digest is found.
	 */
	private static boolean redirectToCloneDCFromOriginDC(HttpServletRequest request, HttpServletResponse response, User user, String clonedDC, AccountsConstants.UserOperation usrOpr) throws Exception {
		TokenPairManager.TokenPairAuthHeader dataTpa = user !=null ? TokenPairManager.initTokenPairAuthHeaderFromCookie(request, null, false) : null;
		String digestADT = dataTpa != null ? com.zoho.accounts.internal.util.Util.getDigestADTFromTokenPair(dataTpa) : null;
		if(IAMUtil.isValid(digestADT)) {
			AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken tawb = AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken.newBuilder().setCreatedDomain(clonedDC).setType(AccountsInternalConst.TokenPairAuthoTokenType.TEMPORARY.getIntValue()).build();
			
			Accounts.TokenPairAuthTokenURI aatURI = Accounts.getTokenPairAuthTokenURI(user.getZaid(), user.getZuid(), digestADT);
			String tempToken = RestProtoUtil.POST(aatURI, tawb).getResourceInstance();
			String digest = MultiDCJWEToken.generateMultiDCJWEToken(tempToken, usrOpr);
			// The state carries DCLUtil.getLocation(), this DC, which the cloned side reads as the
			// origin to validate against.
			StringBuilder forwardRedirect = new StringBuilder(DCLUtil.getServerUrl(DCLUtil.getDCLocation(clonedDC))).append(Util.AccountsUIURLs.MULTIDC_CLONEDC_PAGE.getURI()).append("?digest=").append(digest)
					.append("&state=").append(SigninUtil.generateMultiDCStateParam(DCLUtil.getLocation(), usrOpr));
			String originDCredirectUrl = com.zoho.accounts.internal.util.Util.appendServiceParams(forwardRedirect.toString(), request);
			response.sendRedirect(originDCredirectUrl);
			return true;
		}
		return false;
	}

	/**
	 * Runs in the cloned DC and does not read the digest itself. It posts the digest to the origin
	 * DC's validate endpoint, signed with this DC's system signature. It acts only on a 201 reply
	 * naming the cloned ZUID, the operation and, for sign-in, a session ID and its expiry.
	 */
	private static boolean validateCloneDCUserAndGenerateSession(HttpServletRequest request, HttpServletResponse response) {
		try {
			JSONObject stateData = SigninUtil.parseMultiDCStateParam(request.getParameter("state"));
			if(stateData != null) {
				String originDC = stateData.optString("dc");
				String digest = request.getParameter("digest");
				// The digest is appended to the path as received, giving <origin server><validate
				// URI>/<digest>.
				String url = new StringBuilder(DCLUtil.getServerUrl(DCLUtil.getDCLocation(originDC))).append(Util.AccountsUIURLs.MULTIDC_ORIGIN_VALIDATE_SIGNIN.getURI()).append("/").append(digest).toString();
				LOGGER.log(Level.INFO, "@@@@ MultiDC ParentValidate URL : {0}", url);
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "SystemAuth " + SecurityUtil.getDCSignature());
				headers.put("Z-UserAgent", IAMUtil.getUserAgent(request));
				// Timeout comes from multidc.origin.validate and defaults to 10000 when unset.
				int timeout = ((Integer) AccountsConfiguration.getConfigurationTyped("multidc.origin.validate", Integer.valueOf(10000))).intValue();
				String data = CSUtil.connectAndPost(url, timeout, null ,IAMUtil.getRemoteUserIPAddress(request), headers);

				if(IAMUtil.isValid(data)) {
					JSONObject multidcResponse = new JSONObject(data);
					if(201 == multidcResponse.optInt("status_code")) {
						multidcResponse = multidcResponse.optJSONObject("multidcoriginvalidate");
						String zuid = multidcResponse.optString("cloned_zuid");
						AccountsConstants.UserOperation usrOpr = AccountsConstants.UserOperation.getUserOperation(multidcResponse.optInt("usr_opr"));
						if(usrOpr != null && IAMUtil.isValid(zuid)) {
							User user = Util.USERAPI.getUserFromZUID(zuid);
							if(user != null) {
								User currentUser = IAMUtil.getCurrentUser();
								// REAUTH for the user already signed in here only refreshes that
								// session's authentication; no new session is created.
								if(AccountsConstants.UserOperation.REAUTH == usrOpr && currentUser != null && currentUser.getZuid().equals(user.getZuid())) {
									String servicename = DataHandler.getInstance().getServiceName(request);
									ReauthUtil.handleReAuthAndRedirectToSession(request, response, currentUser, request.getParameter("serviceurl"), servicename, null, false, AccountsConstants.IdentityProvider.ZOHO_MULTIDC, AccountsInternalConst.AuthType.primary, true);
									return true;
								}
								 
								String sessionID = multidcResponse.optString("session_id");
								if(IAMUtil.isValid(sessionID)) {
									SignInParams params = new SignInParams(request);
							        params.setMultiDCSessionID(sessionID);
							        params.setMultiDCParentDomain(originDC);
							        // Remember time is the seconds left until the origin's expiry,
							        // e.g. validity_in_millis 3,600,000 ms past now gives 3600.
							        params.setRememberInSec((int) ((multidcResponse.optLong("validity_in_millis") - System.currentTimeMillis()) / 1000));
							        SigninUtil.validateAndRedirectToSession(user, params, request, response, AccountsConstants.UserOperation.SIGNIN, AccountsConstants.SignInPrimaryModes.MULTIDC, false, AccountsConstants.IdentityProvider.ZOHO_MULTIDC.getDomain());
							        // currentUser was read before the new session was set up; if
							        // there was one, it is queued for sign-out with its token-pair
							        // digest.
							        if(currentUser != null) {
							        	TokenPairManager.TokenPairAuthHeader tokenPairAuth = TokenPairManager.initTokenPairAuthHeaderFromCookie(request, currentUser.getZaid(), DataHandler.getInstance().isClientPortal());
										SignOutQueue.enq((Ticket)IAMUtil.getCurrentUser(), com.zoho.accounts.internal.util.Util.getDigestADTFromTokenPair(tokenPairAuth));
							        }
							        return true;
								}
							}
						}
					}
				}
			}
			// Reached when any check above fails without an exception.
			LOGGER.log(Level.SEVERE, "Unauthorized access while attempting MultiDC ClonedUser Authentication");
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while generating ClonedDC Session : ", e);
		}
		return false;
	}
}
