/*
 * Runs both legs of federated sign-in with external identity providers.
 * FederatedSigninRequestHandler collects service and flow options from request parameters into a
 * JSON object, gets a destination URL from the provider's FederatedActions instance and redirects
 * there. FSResponseHandler handles the return: it reads the state JSON and picks the handler type
 * and provider from it. It then forwards to /signin/federated or lets FederatedActions process the
 * response. FSProcessDecider signs in the user that matches the provider's data, or starts a
 * sign-up when none matches. Failures end on /linkedaccounts/status, with details in request
 * attributes.
 */
package com.zoho.accounts.actions.unauth;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.actions.ZohoActionSupport;
import com.zoho.accounts.actions.fs.FederatedActions;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.SignOutQueue;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.accounts.internal.reauth.ReauthUtil;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.Util;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.ServletActionContext;
import org.json.JSONObject;

/**
 *	This class handles common federated signin users.
 */
public class FederatedSigninConsumer extends ZohoActionSupport {

	private static final long serialVersionUID = -4768028966636147940L;
	private static final Logger LOGGER = Logger.getLogger(FederatedSigninConsumer.class.getName());


	public void FSResponseHandler() throws Exception{
		// Handles the response for federated signin requests

		FederatedActions.FederatedActionsImpls fsaction = FederatedActions.FederatedActionsImpls.SIGNIN;
		String provider = null;
		// The decoded state is kept as the fs.state request attribute for later handlers; a
		// handler id in it selects the FederatedActions type, falling back to SIGNIN when absent
		// or unknown.
		JSONObject json = FSConsumerUtil.getJsonFromState(request);
		if(json != null) {
			request.setAttribute("fs.state", json);
			if(json.has(FederatedActions.FSConstansts.FS_HandlerID.name())) {
				int classId = json.getInt(FederatedActions.FSConstansts.FS_HandlerID.name());
				FederatedActions.FederatedActionsImpls tmp = FederatedActions.FederatedActionsImpls.getByClassID(classId);
				if(tmp != null) {
					fsaction = tmp;
				}
			}

			if(json.has("provider")) {
				provider = json.getString("provider");

			}
		}

		if(provider != null) {
			 // Providers named in the configured list, compared lower-cased, are forwarded to the
			 // /signin/federated endpoint instead of being handled here.
			 if (AccountsConfiguration.NEW_FEDERATED_FLOW_IDPS.checkCommaSpearatedList(provider.toLowerCase(),false)) {
				request.getRequestDispatcher("/signin/federated").forward(request, response);
				return;
	        } else {

				try {
					FederatedActions fedIns = FederatedActions.getInstance(fsaction, request, response, provider);
					fedIns.handleFSResponse();
					return;
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, "Error Occured", e);
				}
	        }
		}
		// Reached only when the state held no provider or the handler threw, since each successful
		// path returns before this point.
		if(provider == null) {
			LOGGER.log(Level.SEVERE, "FEDERATED SIGNIN Unable to get provider from State");
		} else {
			LOGGER.log(Level.WARNING, "Exception occured while handling FS response");
		}
		request.getRequestDispatcher("/linkedaccounts/status").forward(request, response);

	}

	 public static void FSProcessDecider(HttpServletRequest request, HttpServletResponse response,Map<String,String> userDataMap,AccountsInternalConst.OAuthProvider oauthProvider,JSONObject fsDetails,boolean isNativeAPI) throws IAMException, ServletException, IOException {
        AccountsConstants.IdentityProvider idp = oauthProvider.getIDP();
        try {
            User openIdUser = FSConsumerUtil.getFederatedUserDetails(userDataMap, oauthProvider);
            // A user already linked to this federated identity exists, so this is a sign-in rather
            // than a sign-up.
            if (openIdUser != null) {
                User currentUser = IAMUtil.getCurrentUser();
                boolean isCurrentUser = currentUser != null && currentUser.getZuid().equals(openIdUser.getZuid());

                // Already signed in as the same user: the session cookie is extended and the
                // re-auth step redirects with the service URL, name and action id from fsDetails,
                // which optString gives as empty strings when absent.
                if (isCurrentUser) {
                    SigninUtil.extendValidityOfCookie(request, response, openIdUser, new SignInParams(request));
                    ReauthUtil.handleReAuthAndRedirectToSession(request, response, openIdUser, fsDetails.optString("serviceurl"), fsDetails.optString("servicename"), fsDetails.optString("actionid"), false, idp, AccountsInternalConst.AuthType.primary, false);
                    return;
                }

                FSConsumerUtil.handleOIDCSignin(request, response, openIdUser, userDataMap, idp, fsDetails, new SignInParams());

                // A different user was signed in before: after the new sign-in, that earlier
                // session is queued for sign-out using the digest from its token pair cookie.
                if (currentUser != null) {
                    TokenPairManager.TokenPairAuthHeader tokenPairAuth = TokenPairManager.initTokenPairAuthHeaderFromCookie(request, currentUser.getZaid(), DataHandler.getInstance().isClientPortal());
                    SignOutQueue.enq((Ticket) currentUser, Util.getDigestADTFromTokenPair(tokenPairAuth));
                }
            }
            else {
                // No matching user, so sign-up runs. The sign-up JSP is forwarded to only when
                // sign-up validates and the show_fedsignup_page attribute is the string true; a
                // failed validation goes to the status page.
                boolean isSignupValidated = FSConsumerUtil.handleOIDCSignup(request, response, userDataMap, fsDetails, idp, isNativeAPI);
                if (isSignupValidated) {
                    if (Boolean.parseBoolean((String) request.getAttribute("show_fedsignup_page"))) {
                        ServletActionContext.getServletContext().getRequestDispatcher("/v2/ui/unauth/federated_signup.jsp").forward(request, response);
                    }
                } else {
                    ServletActionContext.getServletContext().getRequestDispatcher("/linkedaccounts/status").forward(request, response);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "@@@@FEDERATED SIGNIN EXCEPTION: Exception in Authenticating user. Provider :: " + idp.name(), e);
            // Federated data kept with the digest is cleared and the failure details are set on
            // the request for the status page.
            FSConsumerUtil.clearDataFromDigest(request, response);
            FSConsumerUtil.setFederatedFailureData(e, request, userDataMap, idp);
            ServletActionContext.getServletContext().getRequestDispatcher("/linkedaccounts/status").forward(request, response);
        }
    }

	public void FederatedSigninRequestHandler() throws ServletException, IOException {
		String serviceName = request.getParameter("servicename");
		String serviceUrl = request.getParameter("serviceurl");
		String mdmToken = request.getParameter("token");
		String digest = request.getParameter("digest");
		String language = request.getParameter("service_language");
		// A signed-in user with no digest starts no federated flow and is sent back to the login
		// URL with servicename, an encoded serviceurl and the token appended. For example,
		// servicename crm and token t1 give loginURL?servicename=crm&token=t1.
		if(IAMUtil.getCurrentUser() != null && !com.adventnet.iam.internal.Util.isValid(digest)) {
			String accountsUrl = IAMUtil.getLoginURL();
			accountsUrl = accountsUrl + (com.adventnet.iam.internal.Util.isValid(serviceName) ? "?servicename="+serviceName : "");
			accountsUrl = accountsUrl + (com.adventnet.iam.internal.Util.isValid(serviceUrl) ? (accountsUrl.contains("?") ? "&serviceurl="+com.adventnet.iam.internal.Util.encode(serviceUrl) : "?serviceurl="+com.adventnet.iam.internal.Util.encode(serviceUrl)) : "");
			accountsUrl = accountsUrl + (com.adventnet.iam.internal.Util.isValid(mdmToken) ? (accountsUrl.contains("?") ? "&token="+mdmToken : "?token="+mdmToken) : "");
			response.sendRedirect(accountsUrl);
			return;
		}
		String providerName = request.getParameter("provider");
		JSONObject fsDetails = new JSONObject();
		try {
			JSONObject token = FSConsumerUtil.getTempAuthTokenDataFromThreadLocal();
			// In an association flow only the _iamtt cookie is dropped; otherwise leftover
			// federated data in Redis is cleared before the new request starts.
			if(token != null && token.optBoolean("is_associate")) {
				IAMUtil.removeCookie(request, response, "_iamtt");
			}else {
				FSConsumerUtil.clearDataFromRedis(request, new IAMResponse(response));
			}

		String blockSignup = request.getParameter("blockSignup");
		String isNewUserParamNeeded = request.getParameter("nup");
		String hideRemoteDC = request.getParameter("hideDC");
		String skipFedDCSwitch = request.getParameter("ssdcj");
		String referrer = request.getHeader("Referer");
		if("true".equalsIgnoreCase(skipFedDCSwitch)) {
			fsDetails.put("skipDCSwitch", true);
		}
		if(com.adventnet.iam.internal.Util.isValid(digest)){
			fsDetails.put("digest",digest);
		}
		if(Boolean.parseBoolean(blockSignup)){

			fsDetails.put("blockSignup", true);
		}
		if(com.adventnet.iam.internal.Util.isValid(serviceName)){

			fsDetails.put("servicename", serviceName);
		}
		// A service URL takes the place of the Referer header, so when one is present the referrer
		// domain stored below comes from it.
		if(com.adventnet.iam.internal.Util.isValid(serviceUrl)){

			fsDetails.put("serviceurl", serviceUrl);
			referrer = serviceUrl;
		}
		if(com.adventnet.iam.internal.Util.isValid(mdmToken)){

			fsDetails.put("mdmToken", mdmToken);
		}
		if(com.adventnet.iam.internal.Util.isValid(language)){

			fsDetails.put("service_language", language);
		}
		fsDetails.put("referrer", IAMUtil.getDomain(referrer));
		fsDetails.put("provider", providerName);
		if(Util.getBoolean(isNewUserParamNeeded,false)) {
			fsDetails.put("isNewUserParamNeeded", true);
		}
		if("true".equalsIgnoreCase(hideRemoteDC)) {
			fsDetails.put("hideDC", hideRemoteDC);
		}
		if(com.adventnet.iam.internal.Util.isValid(request.getParameter("IAM_CID"))) {
			fsDetails.put("IAM_CID", request.getParameter("IAM_CID"));
		}
		String zService = request.getParameter("ZSService");
		if(com.adventnet.iam.internal.Util.isValid(zService)) {
			fsDetails.put("zservice", zService);
		}
		// A null or unknown provider name throws here, and the catch below turns that into the
		// status page with error code 5.
		AccountsInternalConst.OAuthProvider oauthProvider = AccountsInternalConst.OAuthProvider.valueOf(providerName.toLowerCase());
		fsDetails.put("zoho.idp", oauthProvider.getIDP().getDomain());

		final String domain = request.getParameter("domain"); //A domain parameter switches the provider to GAPPS
			// A domain parameter rewrites the provider and idp entries in fsDetails, while the
			// handler below is still chosen by the request's provider parameter.
			if(domain!=null) {
					fsDetails.put("provider", "GAPPS");
					fsDetails.put("zoho.idp","gapps.idp.example");
			}
			FederatedActions fedIns = FederatedActions.getInstance(FederatedActions.FederatedActionsImpls.SIGNIN, request, response, providerName);
			// initiateFSRequest turns fsDetails into the destination URL, and the browser is
			// redirected there.
			String destUrl = fedIns.initiateFSRequest(fsDetails);
			response.sendRedirect(destUrl);

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"GENERAL FEDERATED SIGNIN EXCEPTION for the provider : " + providerName, e);
			// The options gathered so far and the provider name are passed to the status page
			// along with error code 5.
			request.setAttribute("token_details", fsDetails);
			request.setAttribute("idp", providerName);
		    request.setAttribute("ERROR_CODE", 5);
			request.getRequestDispatcher("/linkedaccounts/status").forward(request, response);
		}

	}

}
