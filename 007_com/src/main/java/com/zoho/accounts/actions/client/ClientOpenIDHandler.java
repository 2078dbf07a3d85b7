/*
 * Runs the client-portal federated sign-in round trip. handleRequest builds a ClientOpenIDConsumer
 * and redirects the browser to the URL it returns. handleResponse rebuilds the consumer on the
 * callback, rejects provider errors, and resolves an existing user or adds a new one. It then
 * caches the federated details and calls handleAuthentication to check the portal's trusted
 * domain, set the agent cookie and commit the response. Failures become redirects to a client
 * error URL, or forwards to the error JSP through setAdminAndForwardToErrorPage, which uses the
 * account's org contact address.
 */
package com.zoho.accounts.actions.client;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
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
import java.net.URLEncoder;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ClientOpenIDHandler extends ZohoActionSupport
{
	private static final long	serialVersionUID	= 8493138859075780776L;
	
	public static final Logger	LOGGER				= Logger.getLogger(ClientOpenIDHandler.class.getName());
	
	/**
	 * Does nothing unless both account and user are non-null. The trusted-domain check runs before
	 * the cookie is generated and the response is committed, so any exception it throws stops the
	 * flow before either step.
	 */
	public void handleAuthentication(String openID, AccountsProto.Account account, AccountsProto.Account.User user, ClientOpenIDConsumer clientcons) throws Exception
	{
		if(account != null && user != null)
		{
			AuthHeader ah = new AuthHeader();
			ah.setOpenid(openID);
			AuthenticationParams params = clientcons.getParams();
			AuthResponse authrep = new AuthResponse(response, params);
			Authenticator ahr = Authenticator.getInstance(account, user, authrep, ah);
			ClientPortalUtil.validatePortalTrustedDomain(request, account.getZaid(), params.getAppName(), params.getRedirectUri());
			ahr.validateandGenerateAccountsAgentCookie(request, response, params);
			ahr.commitResponse(request, response, false);
		}
	}
	
	/**
	 * Any exception, including one from building the consumer, ends in a redirect to the generic
	 * client error page, and the cause is not logged.
	 */
	public void handleRequest() throws IOException
	{
		try
		{
			// Passes false as the last argument here, where handleResponse passes true.
			ClientOpenIDConsumer clientcons = ClientOpenIDConsumer.getInstance(request, response, false);
			response.sendRedirect(clientcons.handleRequest());
		}
		catch(Exception e)
		{
			response.sendRedirect("/accounts/clienterror");
		}
	}
	
	public void handleResponse() throws IOException
	{
		// Declared outside the try so error pages can receive it. It stays null until consumer
		// details arrive, so the invalid-digest page gets a null account.
		AccountsProto.Account acc = null;
		try
		{
			ClientOpenIDConsumer clientcons = ClientOpenIDConsumer.getInstance(request, response, true);
			// A null consumer is logged as a missing or empty digest from the temporary cookie.
			// The method returns after the forward, and only falls through when forwarding itself
			// throws.
			if(clientcons == null)
			{
				LOGGER.log(Level.INFO, "Digest from fs_temp cookie empty or not found");
				try
				{
					setAdminAndForwardToErrorPage(request, response, IAMStatusCode.StatusCode.INVALID_DIGEST,acc);
					return;
				}
				catch(Exception e)
				{
					LOGGER.log(Level.WARNING, "Exception occured while set admin data in error page :: ",e);
				}
			}
			// Each of these three provider error values becomes A103 carrying the provider prefix
			// as info. The outer IAMException handler turns that into a client error redirect.
			if(request.getParameter("error") != null
					&& (request.getParameter("error").equals("access_denied") || request.getParameter("error").equals("user_cancelled_login") || request.getParameter("error").equals("user_cancelled_authorize")))
			{
				throw new IAMException(IAMException.IAMErrorCode.A103.getErrorCode(), IAMException.IAMErrorCode.A103.getDescription(), clientcons.getProviderPrefix());
			}
			
			ClientOpenIDConsumer.ClientFederatedConsumerDetails cosDet = clientcons.handleResponse();
			if(cosDet != null)
			{
				String emailAddress = cosDet.getEmailAddress();
				AccountsProto.Account.User user = cosDet.getUser();
				acc = clientcons.getAccount();
				try
				{
					// Compares a signed-in user's zuid with the resolved user's zuid and raises
					// PP114 on a mismatch. With no current user the check is skipped.
					User currentUser = IAMUtil.getCurrentActualUser();
					if(currentUser != null && user != null && !currentUser.getZuid().equals(user.getZuid()))
					{
						throw new IAMException(IAMException.IAMErrorCode.PP114); 
					}
					
					if(user != null)
					{
						// status 11: user awaiting approval
						if(user.getUserStatus() == 11) 
						{
							setAdminAndForwardToErrorPage(request, response, IAMStatusCode.StatusCode.USER_NOT_APPROVED,acc);
							return;
						}
						// An inactive user raises an OAuthException, which the inner handler turns
						// into a redirect carrying the error code's name.
						if(!ClientPortalUtil.isUserActive(ProtoToZliteUtil.toUser(user)))
						{
							throw new OAuthException(OAuthException.OAuthErrorCode.inactive_user);
						}
						// The update may write to the response itself, so once the response is
						// committed nothing more is written.
						clientcons.updateAndGetUser(acc.getZaid(), user, emailAddress, cosDet.getIsEmailUser(), cosDet, clientcons.getIDP());
						if(response.isCommitted())
						{
							return;
						}
					}
					// Reached only when no existing user was resolved. A newly added user in
					// status 11 gets the unapproved-user template rendered directly as HTML, with
					// no authentication.
					if(user == null)
					{
						user = clientcons.addnewUser(acc.getZaid(), emailAddress, cosDet, clientcons, clientcons.getIDP(), request);
						if(user.getUserStatus() == 11) 
						{
							response.setContentType(Representation.ContentType.HTML.toString());
							Map<String,Object> userInfoForTpl = SignupUtil.getUserInfoForTPL(Util.getLong(acc.getZaid()), user.getDisplayName(), emailAddress);
							TemplateLoader.loadScreenContent(request, AccountsInternalConst.ScreenFileTemplate.UNAPPROVED_USER,userInfoForTpl,response.getWriter());
							return;
						}
					}
					
					// Caches the federated details under zaid, zuid and identity provider before
					// authentication begins.
					clientcons.putDatainMemCache(acc.getZaid(), user.getZuid(), clientcons.getIDP(), cosDet);
					// Copies the consumer's session id into the shared params only when it is
					// valid, so handleAuthentication receives it through those params.
					if(Util.isValid(clientcons.getSessionId()))
					{
						clientcons.getParams().setSessionId(clientcons.getSessionId());
					}
					handleAuthentication(cosDet.getOpenId(), acc, user, clientcons);
				}
				catch (OAuthException e)
				{
					response.sendRedirect(ClientPortalUtil.getClientErrorUrl(e.getErrorCode().name(), null, false));
				}
				catch(ResourceException e)
				{
					// Only error O140 maps to the unapproved-users-limit page; any other
					// ResourceException is rethrown to the outer handlers.
					if(e.getErrorCodeObj() == IAMException.IAMErrorCode.O140 )
					{
						setAdminAndForwardToErrorPage(request, response, IAMStatusCode.StatusCode.UNAPPROVED_USERS_LIMIT_EXCEEDED, acc);
					}
					else
					{
						throw e;
					}
				}
			}
			else
			{
				LOGGER.log(Level.INFO, "Invalid response from the Identity Provider");
				throw new IAMException(IAMException.IAMErrorCode.API119.getErrorCode() , IAMException.IAMErrorCode.API119.getDescription(), clientcons.getProviderPrefix());
			}
		}
		catch(IAMException e)
		{
			// The exception's info is URL-encoded as UTF-8 when valid and passed as null
			// otherwise. This call passes true, where the OAuthException redirect passes false.
			response.sendRedirect(ClientPortalUtil.getClientErrorUrl(e.getErrorCode(), Util.isValid(e.getInfo()) ? URLEncoder.encode(e.getInfo(), "UTF-8") : null, true));
		}
		catch(Exception e)
		{
			// Any other failure is logged and redirected to the generic client error page.
			LOGGER.log(Level.WARNING, "Exception while authenticating", e);
			response.sendRedirect("/accounts/clienterror");
		}
	}

	
	/**
	 * Looks up the org's contact-support address from the account and stores its morphed form as
	 * admin_email alongside statuscode. It then forwards to clienterror.jsp, which can read both
	 * attributes.
	 */
	public static void setAdminAndForwardToErrorPage(HttpServletRequest request, HttpServletResponse response, IAMStatusCode.StatusCode statusCode, AccountsProto.Account acc) throws ServletException, IOException, IAMException {
		String adminEmail = DataHandler.getInstance().getOrgContactSupportEmail(ProtoToZliteUtil.toOrg(acc,null));
		request.setAttribute("admin_email", SigninUtil.getMorphedEmail(adminEmail));
		request.setAttribute("statuscode", statusCode);
		request.getRequestDispatcher("/accounts/jsp/clienterror.jsp").forward(request,response);
	}
}
