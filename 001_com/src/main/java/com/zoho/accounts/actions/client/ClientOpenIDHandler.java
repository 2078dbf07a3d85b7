/*
 * Runs the client-portal side of a federated sign-in. handleRequest has a ClientOpenIDConsumer
 * start the exchange with the identity provider, and handleResponse processes what comes back. On
 * return, the consumer supplies the account and federated user details. An existing user is
 * status-checked and updated, or a new user is added. The data is then cached, and
 * handleAuthentication builds an Authenticator that checks the portal's trusted domain, sets the
 * agent cookie and commits the response. Failures end in a redirect to /accounts/clienterror or a
 * forward to clienterror.jsp, using the request and response fields inherited from
 * ZohoActionSupport.
 */
package com.zoho.accounts.actions.client;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.actions.ZohoActionSupport;
import com.zoho.accounts.internal.AuthResponse;
import com.zoho.accounts.internal.AuthenticationParams;
import com.zoho.accounts.internal.Authenticator;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.SignupUtil;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Representation;
import com.zoho.resource.ResourceException;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ClientOpenIDHandler extends ZohoActionSupport {
	private static final long serialVersionUID = 8493138859075780776L;
	public static final Logger LOGGER = Logger.getLogger(ClientOpenIDHandler.class.getName());

	/**
	 * Returns without writing anything when account or user is null. The consumer's params feed
	 * both the AuthResponse and the trusted-domain check, so the consumer must already have
	 * processed the provider's response.
	 */
	public void handleAuthentication(String openID, AccountsProto.Account account,
			AccountsProto.Account.User user,
			ClientOpenIDConsumer clientcons) throws Exception {
		if (account == null || user == null) {
			return;
		}
		AuthHeader ah = new AuthHeader();
		ah.setOpenid(openID);
		AuthenticationParams params = clientcons.getParams();
		AuthResponse authrep = new AuthResponse(response, params);

		Authenticator ahr = Authenticator.getInstance(account, user, authrep, ah);

		// Runs before the cookie is generated and the response committed. An exception here goes
		// back to handleResponse, whose catch blocks turn it into an error redirect or forward.
		ClientPortalUtil.validatePortalTrustedDomain(request, account.getZaid(),
				params.getAppName(), params.getRedirectUri());
		
		ahr.validateandGenerateAccountsAgentCookie(request, response, params);
		ahr.commitResponse(request, response, false);
	}


	/**
	 * Starts the exchange; the false flag here contrasts with true in handleResponse. Any failure,
	 * including while creating the consumer, redirects to the generic error page without logging.
	 */
	public void handleRequest() throws IOException {
		try {
			ClientOpenIDConsumer clientcons = ClientOpenIDConsumer
					.getInstance(request, response, false);
			clientcons.handleRequest();
		} catch (Exception e) {
			response.sendRedirect("/accounts/clienterror");
		}
	}

	/**
	 * A null consumer or null details end the call with nothing written to the response.
	 */
	public void handleResponse() throws IOException {
		AccountsProto.Account acc = null;
		try {
			ClientOpenIDConsumer clientcons = ClientOpenIDConsumer
					.getInstance(request, response, true);
			if(clientcons == null) {
				return;
			}
			ClientOpenIDConsumer.ClientFederatedConsumerDetails cosDet = clientcons
					.handleResponse();
			if (cosDet != null ) {
				String emailAddress = cosDet.getEmailAddress();
				AccountsProto.Account.User user = cosDet.getUser();

				String zuid = "";
				String openid = "";
				acc = clientcons.getAccount();	
				try {
					// For an existing user, pending approval forwards to the error page. An
					// inactive user throws OAuthException, which the catch below turns into a
					// redirect with error=inactive_user.
					if (user != null) {
						// status 11: user awaiting approval
						if (user.getUserStatus() == 11) {
							setAdminAndForwardToErrorPage(request, response, IAMStatusCode.StatusCode.USER_NOT_APPROVED, acc);
							return;
						}
						if (!ClientPortalUtil.isUserActive(ProtoToZliteUtil.toUser(user))) {
							throw new OAuthException(OAuthException.OAuthErrorCode.inactive_user);
						}
						clientcons.updateAndGetUser(acc.getZaid(), user, emailAddress, cosDet.getIsEmailUser(), cosDet, clientcons.getIDP());					
					} 

					// After the update branch the user is non-null, so only a user unknown to the
					// account reaches this block. A newly added user still awaiting approval gets
					// the unapproved-user HTML screen rendered directly and is not signed in.
					if (user == null) {
						user = clientcons.addnewUser(acc.getZaid(), emailAddress, cosDet, clientcons, clientcons.getIDP(), request);
						if(user.getUserStatus() == 11) {
							response.setContentType(Representation.ContentType.HTML.toString());
							Map<String, Object> userInfoForTpl = SignupUtil.getUserInfoForTPL(Util.getLong(acc.getZaid()), user.getDisplayName() , emailAddress);
							TemplateLoader.loadScreenContent(request, AccountsInternalConst.ScreenFileTemplate.UNAPPROVED_USER, userInfoForTpl, response.getWriter());
							return;
						}
					}

					zuid = user.getZuid();
					openid = cosDet.getOpenId();

					
					// The session id is set on the params only when it is valid, and before
					// handleAuthentication reads those params.
					clientcons.putDatainMemCache(acc.getZaid(), zuid, clientcons.getIDP(), cosDet);
					if (Util.isValid(clientcons.getSessionId()) ) {
						clientcons.getParams().setSessionId(clientcons.getSessionId());
					}
					
					handleAuthentication(openid, acc, user, clientcons);

				} catch(OAuthException e) {
					// The query carries the enum name, e.g. error=inactive_user.
					response.sendRedirect("/accounts/clienterror?error="+e.getErrorCode().name());
					return;
				}catch(ResourceException e) {
					// Only error code O140 becomes the unapproved-users-limit page. Every other
					// ResourceException is rethrown to the outer handlers, which log it and
					// redirect to the generic error page.
					if(e.getErrorCodeObj() == IAMException.IAMErrorCode.O140) {
						setAdminAndForwardToErrorPage(request, response,IAMStatusCode.StatusCode.UNAPPROVED_USERS_LIMIT_EXCEEDED, acc);
						return;
					}else {
						throw e;
					}
				}
				
			}
		} catch (IAMException e) {
			// Unlike the generic redirect, this one carries the error code, an iamexp=true flag
			// and the exception info.
			response.sendRedirect("/accounts/clienterror?error="+e.getErrorCode()+"&iamexp=true"+"&info="+e.getInfo());
			return;
		}catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while authenticating", e);
			response.sendRedirect("/accounts/clienterror");
			return;
		}
	} 



	/**
	 * Looks up the org's contact support email and exposes a morphed form as admin_email,
	 * alongside the status code, for clienterror.jsp. Forwarding needs a response that has not
	 * been committed yet.
	 */
	public static void setAdminAndForwardToErrorPage(HttpServletRequest request,
			HttpServletResponse response, IAMStatusCode.StatusCode statusCode, AccountsProto.Account account)  throws ServletException, IOException, IAMException{
		String adminEmail = (DataHandler.getInstance().getOrgContactSupportEmail(ProtoToZliteUtil.toOrg(account, null)));
		request.setAttribute("admin_email", SigninUtil.getMorphedEmail(adminEmail));
		request.setAttribute("statuscode", statusCode);
		request.getRequestDispatcher("/accounts/jsp/clienterror.jsp").forward(request, response);
	}
}
