/*
 * Handles the identity provider's reply for a client portal sign-in, treating GET and POST the
 * same way. ClientOpenIDConsumer parses the callback. A null consumer or null response details
 * ends the request here. An existing portal user is checked and updated, or a new user is added.
 * The user is then joined to the current app account when one is set. Finally, either
 * handleAuthentication signs the user in or an unapproved-user page is shown. OAuthException,
 * IAMException and other failures each redirect to the client error page with different query
 * details.
 */
package com.zoho.accounts.webclient.servlet;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.actions.client.ClientOpenIDConsumer;
import com.zoho.accounts.actions.client.ClientOpenIDHandler;
import com.zoho.accounts.internal.AuthResponse;
import com.zoho.accounts.internal.AuthenticationParams;
import com.zoho.accounts.internal.Authenticator;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.SignupUtil;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Representation;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PortalIDPCallBack extends HttpServlet
	{
	private static final long serialVersionUID = 1L;
	public static final Logger LOGGER = Logger.getLogger(PortalIDPCallBack.class.getName());

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
		{
		doPost(request, response);
		}
	
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException
		{
		AccountsProto.Account acc = null;
		try
			{
			ClientOpenIDConsumer clientcons = ClientOpenIDConsumer.getInstance(request, response, true);
			if(clientcons == null)
				{
				return;
				}
			
			
			ClientOpenIDConsumer.ClientFederatedConsumerDetails cosDet = clientcons.handleResponse();

			if(cosDet == null )
				{
				return;
				}

				
			String emailAddress = cosDet.getEmailAddress();
			AccountsProto.Account.User user = cosDet.getUser();

			acc = clientcons.getAccount();

			try
				{
				if(user != null )
					{
					// An existing user with status 11 goes to the admin error page with
					// USER_NOT_APPROVED before any update.
					if(user.getUserStatus() == 11 )
						{
						 ClientOpenIDHandler.setAdminAndForwardToErrorPage(request, response,IAMStatusCode.StatusCode.USER_NOT_APPROVED,acc);
						return;
						}
					
					// The org type comes from the app name and is set as the current org type
					// before the active-user check runs.
					int orgType = ServiceOrgUtil.getTypeFromServiceName(clientcons.getParams().getAppName(), true, true);

					ClientPortalUtil.setCurrentOrgType(orgType);
					
					if(!ClientPortalUtil.isUserActive(ProtoToZliteUtil.toUser(user)))
						{
						throw new OAuthException(OAuthException.OAuthErrorCode.inactive_user);
						}	
					
					// An existing user is updated from the latest callback data: email, the
					// email-user flag and the IdP.
					clientcons.updateAndGetUser(acc.getZaid(), user, emailAddress, cosDet.getIsEmailUser(), cosDet, clientcons.getIDP());
					}
				if(user == null)
					{
					// A new user is added under the account's ZAID, and the returned proto gives
					// the later steps a ZUID.
					user = clientcons.addnewUser(acc.getZaid(), emailAddress, cosDet, clientcons, clientcons.getIDP(), request);
					}

				String zaaid = ClientPortalUtil.getCurrentZAAID();
				// App account membership is updated only when this request has a valid ZAAID.
				if(Util.isValid(zaaid))
					{
					clientcons.updateAppAccountMember(zaaid, user.getZuid());
					}
					
				// Existing users with status 11 returned earlier, so a user with status 11 here is
				// a newly added one. That user skips authentication and gets the UNAPPROVED_USER
				// screen, filled with the ZAID, display name and email.
				if(user.getUserStatus() != 11 )
					{
					// The callback data is cached under the ZAID, ZUID and IdP. Any session id on
					// the consumer is copied into the params that handleAuthentication reads.
					clientcons.putDatainMemCache(acc.getZaid(), user.getZuid(), clientcons.getIDP(), cosDet);
					if(Util.isValid(clientcons.getSessionId()))
						{
						clientcons.getParams().setSessionId(clientcons.getSessionId());
						}
					handleAuthentication(request, response, cosDet.getOpenId(), acc, user, clientcons);
					return;
					}
				response.setContentType(Representation.ContentType.HTML.toString());
                Map<String, Object> userInfoForTpl = SignupUtil.getUserInfoForTPL(Util.getLong(acc.getZaid()), user.getDisplayName(), emailAddress);
                TemplateLoader.loadScreenContent(request, AccountsInternalConst.ScreenFileTemplate.UNAPPROVED_USER, userInfoForTpl, response.getWriter());
				return;
				}
			catch(OAuthException e)
				{
				// OAuth errors such as inactive_user put only the error code name in the redirect.
				response.sendRedirect("/accounts/clienterror?error=" + e.getErrorCode().name());
				return;
				}
			}
		catch(IAMException e)
			{
			// O140 gets the admin error page with UNAPPROVED_USERS_LIMIT_EXCEEDED. If that forward
			// throws, the exception is ignored and the generic IAM redirect below is sent. acc is
			// still null when the failure happened before getAccount.
			if(e.getErrorCodeObj() == IAMException.IAMErrorCode.O140)
				{
				try
					{
					ClientOpenIDHandler.setAdminAndForwardToErrorPage(request, response, IAMStatusCode.StatusCode.UNAPPROVED_USERS_LIMIT_EXCEEDED, acc);
					return;
					}
				catch(Exception e1)
					{
					}
				}
			
			// The redirect carries the error code, an iamexp flag and the exception info.
			response.sendRedirect("/accounts/clienterror?error=" + e.getErrorCode() + "&iamexp=true&info=" + e.getInfo());
			return;
			}
		catch(Exception e)
			{
			LOGGER.log(Level.WARNING, "Exception in IDP callback", e);
			response.sendRedirect("/accounts/clienterror");
			return;
			}
		}

	/**
	 * Completes sign-in for an account and user that have been resolved, and returns with nothing
	 * written if either is null. The OpenID goes into an AuthHeader, and an Authenticator is built
	 * over the consumer's params. The portal trusted domain is checked for the app and redirect
	 * URI before the agent cookie step, so a check that throws stops the flow before any cookie
	 * work. commitResponse then writes the result.
	 */
	public void handleAuthentication(HttpServletRequest request, HttpServletResponse response, String openID, AccountsProto.Account account, AccountsProto.Account.User user, ClientOpenIDConsumer clientcons) throws Exception
		{
		if(account == null || user == null)
			{
			return;
			}

		AuthHeader ah = new AuthHeader();
		ah.setOpenid(openID);
		AuthenticationParams params = clientcons.getParams();
		AuthResponse authrep = new AuthResponse(response, params);		
		
		Authenticator ahr = Authenticator.getInstance(account, user, authrep, ah);
		ClientPortalUtil.validatePortalTrustedDomain(request, account.getZaid(), params.getAppName(), params.getRedirectUri());
		ahr.validateandGenerateAccountsAgentCookie(request, response, params);

		DataHandler.getInstance().isTrustedDomain(request, null, params.getAppName(), params.getRedirectUri()); // result unused; called for its validation
		
		ahr.commitResponse(request, response, false);
		}
	}
