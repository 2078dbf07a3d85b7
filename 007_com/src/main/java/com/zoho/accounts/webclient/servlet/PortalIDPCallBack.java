/*
 * Completes a client portal sign-in when the browser comes back from an external identity
 * provider. Both GET and POST run doPost. doPost rebuilds the consumer from the request and
 * rejects cancelled or invalid provider responses. It then updates the existing user or adds a new
 * one, caches the federated details and passes the user to handleAuthentication, which redirects
 * into a session. The org type is stored in ClientPortalUtil before the user steps and read back
 * in handleAuthentication.
 */
package com.zoho.accounts.webclient.servlet;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.actions.client.ClientOpenIDConsumer;
import com.zoho.accounts.actions.client.ClientOpenIDHandler;
import com.zoho.accounts.internal.AuthenticationParams;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.SignupUtil;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.resource.Representation;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PortalIDPCallBack extends HttpServlet {
	
	private static final long serialVersionUID = 1l;
	
	public static final Logger LOGGER = Logger.getLogger(PortalIDPCallBack.class.getName());

	/**
	 * A provider may return by either method, so a GET takes the same path as a POST.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		doPost(request, response);
	}
 
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		AccountsProto.Account acc=null;
		ClientOpenIDConsumer clientcons;
		try {
			// A null consumer means the digest read from the fs_temp cookie was empty or missing,
			// so the user goes to an INVALID_DIGEST error page.
			clientcons = ClientOpenIDConsumer.getInstance(request, response, true);
			if (clientcons == null) {
			  LOGGER.log(Level.INFO, "Digest from fs_temp cookie empty or not found");
			  try {
			      ClientOpenIDHandler.setAdminAndForwardToErrorPage(request, response, IAMStatusCode.StatusCode.INVALID_DIGEST, acc);
			      return;
			  } catch (Exception e) {
			      LOGGER.log(Level.WARNING, "Exception occured while set admin data in error page :: ", e);
			  }
			}
			// These three provider error values mean the user declined or cancelled. They raise
			// A103, tagged with the provider prefix, and the outer IAMException catch turns it
			// into a redirect.
			if (request.getParameter("error") != null && (request.getParameter("error").equals("access_denied") || request.getParameter("error").equals("user_cancelled_login") || request.getParameter("error").equals("user_cancelled_authorize"))) {
				throw new IAMException(IAMException.IAMErrorCode.A103.getErrorCode(), IAMException.IAMErrorCode.A103.getDescription(), clientcons.getProviderPrefix());
			}
			// handleResponse returns null when the provider response cannot be used, and that
			// becomes an API119 error.
			ClientOpenIDConsumer.ClientFederatedConsumerDetails cosDet = clientcons.handleResponse();
			if (cosDet == null) {
				LOGGER.log(Level.INFO,"Invalid response from the Identity Provider");
				throw new IAMException(IAMException.IAMErrorCode.API119.getErrorCode(), IAMException.IAMErrorCode.API119.getDescription(), clientcons.getProviderPrefix());
			}
			int orgType = clientcons.getParams().getOrgType();
			// Stored here because handleAuthentication later reads it through getCurrentOrgType
			// rather than taking it as an argument.
			ClientPortalUtil.setCurrentOrgType(orgType);
			String emailAddress = cosDet.getEmailAddress();
			AccountsProto.Account.User user = cosDet.getUser();
			acc = clientcons.getAccount();
			try {
				if (user != null) {
					// status 11: user is waiting for approval
					if (user.getUserStatus() == 11) {
						ClientOpenIDHandler.setAdminAndForwardToErrorPage(request, response, IAMStatusCode.StatusCode.USER_NOT_APPROVED, acc);
						return;
					}
					// An inactive user raises OAuthException, which the inner catch turns into a
					// redirect to the client error URL carrying only the error name.
					if(!ClientPortalUtil.isUserActive(ProtoToZliteUtil.toUser(user))) {
						throw new OAuthException(OAuthException.OAuthErrorCode.inactive_user);
					}
					clientcons.updateAndGetUser(acc.getZaid(), user, emailAddress, cosDet.getIsEmailUser(), cosDet, clientcons.getIDP());
					// updateAndGetUser may already have written a response. Going on would write
					// to a response that is already committed.
					if(response.isCommitted()) {
						return ;
					}
				}
				// With no existing user, addnewUser creates one and its result replaces the null
				// for every step below.
				if ( user == null ) {
					user = clientcons.addnewUser(acc.getZaid(), emailAddress, cosDet, clientcons, clientcons.getIDP(), request);
				}
				// When a valid app account id is present, the user is added as its member. That id
				// is also the cache key, and the account zaid is used when it is null.
				String zaaid = ClientPortalUtil.getCurrentZAAID();
				if(Util.isValid(zaaid)) {
				  clientcons.updateAppAccountMember(zaaid, user.getZuid());
				}
				// A user still at status 11, for example a newly added user awaiting approval,
				// sees the unapproved-user page instead of being signed in.
				if ( user.getUserStatus() != 11 ) {
					clientcons.putDatainMemCache(zaaid != null ? zaaid : acc.getZaid(), user.getZuid(), clientcons.getIDP(), cosDet);
				  // The session id is copied into the params because handleAuthentication reads
				  // its settings from those params.
				  if ( Util.isValid(clientcons.getSessionId()) ) {
	                clientcons.getParams().setSessionId(clientcons.getSessionId());
		          }
				  handleAuthentication(request, response, cosDet.getOpenId(), acc, user, clientcons);
				} else {
					response.setContentType(Representation.ContentType.HTML.toString());
					Map<String, Object> userInfoForTpl = SignupUtil.getUserInfoForTPL(Util.getLong(acc.getZaid()), user.getDisplayName(), emailAddress);
					TemplateLoader.loadScreenContent(request, AccountsInternalConst.ScreenFileTemplate.UNAPPROVED_USER, userInfoForTpl, response.getWriter());
				}
			} catch (OAuthException e) {
				response.sendRedirect(ClientPortalUtil.getClientErrorUrl(e.getErrorCode().name(), null, false));
				return;
			}
		} catch (com.adventnet.iam.IAMException e) {
			// O140 shows the unapproved-users-limit page. If that forward fails, control falls
			// through to the generic error redirect below.
			if (e.getErrorCodeObj() == IAMException.IAMErrorCode.O140) {
				try {
					ClientOpenIDHandler.setAdminAndForwardToErrorPage(request, response, IAMStatusCode.StatusCode.UNAPPROVED_USERS_LIMIT_EXCEEDED, acc);
					return;
				} catch (Exception e1) {
					LOGGER.log(Level.WARNING, "Exception occured while set admin data in error page :: ", e1);
				}
			}
			// The error info, if valid, is URL-encoded as UTF-8 before it is placed into the error
			// URL.
			response.sendRedirect(ClientPortalUtil.getClientErrorUrl(e.getErrorCode(), Util.isValid(e.getInfo()) ? URLEncoder.encode(e.getInfo(), "UTF-8") : null, true));
			return;
		} catch (OAuthException e) {
			response.sendRedirect(ClientPortalUtil.getClientErrorUrl(e.getErrorCode().name(), null, false));
			return;
		}catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception in IDP callback", e);
			response.sendRedirect("/accounts/clienterror");
			return;
		}
	}
	
	/**
	 * Builds SignInParams with the app name as the service name, the redirect URI as the service
	 * URL and the stored org type. It does nothing when either the account or the user is null.
	 */
	public void handleAuthentication(HttpServletRequest request, HttpServletResponse response, String openID, AccountsProto.Account account, AccountsProto.Account.User user, ClientOpenIDConsumer clientcons) throws Exception {
		if (account == null || user == null) {
			return;
		}
		AuthenticationParams params = clientcons.getParams();
		SignInParams signinParams = new SignInParams();
		signinParams.setServiceName(params.getAppName());
		signinParams.setServiceUrl(params.getRedirectUri());
		signinParams.setOrgType(ClientPortalUtil.getCurrentOrgType());
		// The numeric IDP becomes an enum whose name selects the sign-in mode through valueOf. If
		// no mode has that name, valueOf throws, and doPost's generic catch redirects to the error
		// page.
		AccountsConstants.IdentityProvider idp = AccountsConstants.IdentityProvider.valueOfInt(clientcons.getIDP());
		SigninUtil.validateAndRedirectToSession(ProtoToZliteUtil.toUser(user), signinParams, request, response, AccountsConstants.UserOperation.SIGNIN, AccountsConstants.SignInPrimaryModes.valueOf(idp.name()), true, idp.getDomain());
	}
}
