/*
 * Resolves the caller's credentials for each request, then passes the request down the filter
 * chain, clearing thread-bound credential state both before and after. For paths under the
 * context's "/invoker/" prefix it takes the service name from the path and builds an auth header
 * from a ticket parameter and a tokenType parameter. When that yields no header, or the token type
 * is PASSWORD, the Authorization or Z-Authorization request header is used instead. The header's
 * scheme selects how a Ticket is validated, and a non-null Ticket is published as the "authheader"
 * request attribute and as the thread's current user, ticket and token type.
 */
package com.zoho.accounts.filter.internal;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.PasswordManager;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.internal.InvokerUtil;
import com.zoho.accounts.AuthHeaderManager;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.logs.LogsThreadLocal;
import com.zoho.resource.AuthHeader;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InvokerFilter extends HttpFilter implements Filter
{
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(InvokerFilter.class.getName());

	@Override
	public void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
		try
		{
			// Clearing first means state left on a pooled thread by an earlier request is not seen
			// by this one; the finally block clears it again on the way out.
			IAMUtil.cleanupThreadCredentials();
			InvokerUtil.cleanUpThread();
			IAMUtil.setCurrentRequest(request);
			String ticket = request.getParameter("ticket");

			String rsreq = request.getParameter("rsreq");
			LogsThreadLocal.setCustomFields("_c_accounts_rsreq", rsreq);

			boolean isProxyApi = request.getRequestURI().startsWith(request.getContextPath() + "/invoker/");
			String remoteService = request.getParameter("servicename");
			AuthHeader header = null;
			IAMUtil.TokenType tokenType =null;
			if(isProxyApi){
				String contextPath = request.getContextPath();
				String clientPortalZaid = request.getParameter("client_zaid");
				// Example: context "/ctx" and URI "/ctx/invoker/svc/a/b" give nURI
				// "/invoker/svc/a/b", which splits into "", "invoker", "svc", "a", "b". That is
				// five parts, so remoteService becomes "svc"; any other part count keeps the
				// servicename parameter.
				String nURI=request.getRequestURI().substring(contextPath.length());
				String[] splited = nURI.split("/");
				if(splited.length==5)
				{
					remoteService = splited[2];
				}
				tokenType = IAMUtil.TokenType.getTokenType(request.getParameter("tokenType"));
				AuthHeader.Scheme scheme = AuthHeader.Scheme.none;
				if(tokenType!=null)
				{
					scheme = tokenType.getScheme();
					switch(tokenType){
						case AUTHOKEN :
						case ISCTICKET :
							// For these two token types the ticket comes from iscTicketHash, with
							// the lower-case isctickethash parameter as the fallback, rather than
							// from the ticket parameter.
							ticket = IAMUtil.isValid(request.getParameter("iscTicketHash")) ? request.getParameter("iscTicketHash") : request.getParameter("isctickethash");
							break;
						default:
							break;
					}
				}
				if(IAMUtil.isValid(ticket))
				{
					header = AuthHeader.getInstance(ticket,scheme,null);
				} else {
					// With no usable ticket the token type is dropped, so it is later derived from
					// the scheme of whatever Authorization header is found.
					tokenType = null;
				}
				if(IAMUtil.isValid(clientPortalZaid) && !clientPortalZaid.equals("client-create-zaid")) {
					ClientPortalUtil.updateClientPortalThreadLocal(clientPortalZaid);
				}
			}
			request.setAttribute("remoteService", remoteService);
			// A header built from the ticket parameter wins, unless its token type is PASSWORD; in
			// that case a present Authorization or Z-Authorization header replaces it.
			if ( (header == null || tokenType == IAMUtil.TokenType.PASSWORD) && (IAMUtil.isValid(request.getHeader("Authorization")) ||  IAMUtil.isValid(request.getHeader("Z-Authorization"))))
			{
				header = AuthHeaderManager.initFromAuthorizationHeaderForAPI(request);
			}
			Ticket t = null;
			if(header != null)
			{
				switch(header.getScheme())
				{
					case ticket:
						// The ticket request parameter, when present, is validated in preference
						// to the header's own token.
						t = InvokerUtil.validateForTicket((ticket != null) ? ticket : header.getAuthtoken(),request);
						break;
					case basic:
					case zuid:
					case username:
					case mailclient :
						t = (Ticket)PasswordManager.verifyPassword(header.getUsername(), header.getPassword(), IAMProxy.getServiceName(),IAMProxy._getIAMInstance().getRemoteIPAddr(request), IAMUtil.getUserAgent(request), header.getScheme() == AuthHeader.Scheme.mailclient, request.getHeader("X-MDM-Token"));
						break;
					case scheduler : 
					case oauthtoken :
					case zapikey : 
						LOGGER.log(Level.FINE,"internalOAuthToken validation : scheme : {0}, tokenHash :{1}, remoteService :{2} ", new Object[]{header.getScheme(), OAuth2Util.getTokenHash(header.getAuthtoken(), true), remoteService});
						t = InvokerUtil.getOAuthBasedInstances(header.getAuthtoken(),remoteService, request,header.getScheme());
						break;
					case iscticket:
					case authtoken:
						
						// The ISC value must have four parts joined by "-ZISC-": ticket, zuid,
						// scope and internal flag, as in "t-ZISC-42-ZISC-s-ZISC-true". Any other
						// part count leaves t null, and no credentials are set.
						ticket = IAMUtil.isValid(header.getAuthtoken()) ? header.getAuthtoken() : IAMUtil.isValid(request.getParameter("iscTicketHash")) ? request.getParameter("iscTicketHash") : request.getParameter("isctickethash");
						String[] hashVals = ticket.trim().split("-ZISC-");
						if (hashVals != null && hashVals.length == 4)
						{
							String iscTicket = hashVals[0];
							long zuid = IAMUtil.getLong(hashVals[1]);
							String iscScope = hashVals[2];
							boolean internal = Boolean.parseBoolean(hashVals[3]);
							t = IAMProxy._getIAMInstance().getAuthAPI().validateISC(iscTicket,zuid,remoteService,iscScope,internal,request.getRemoteAddr(),IAMUtil.getUserAgent(request));
						}
						break;
					default:
						break;
				}
				// A token type that is still unknown is derived from the header scheme; if none
				// matches, the warning below is logged.
				if(tokenType==null)
				{
					tokenType = IAMUtil.TokenType.getTokenTypeFromScheme(header.getScheme());
					if(tokenType==null)
					{
						LOGGER.log(Level.WARNING, "Token Type is null.AuthHeader wont be set.Scheme - {0}",new Object[]{header.getScheme()});
					}

				}
			}
			if(t != null)
			{
				// Copying zaid and zuid from the validated Ticket lets code further down the chain
				// read them from the "authheader" attribute.
				header.setZaid(t.getZaid());
				header.setZuid(t.getZuid());
				request.setAttribute("authheader", header);
				IAMUtil.setCurrentTokenType(tokenType);
				IAMUtil.setCurrentUser(t);
				IAMUtil.setCurrentTicket(t.getTicket());			
			}
			chain.doFilter(request, response); 
		}catch(Exception ex){
			// Only an IOException is rethrown. Any other failure is logged and the request still
			// goes down the chain, so a credential error does not end the request here.
			LOGGER.log(Level.WARNING,"Exception in update credential",ex);
			if(ex instanceof IOException)
				throw (IOException)ex;
			else {
				chain.doFilter(request, response); 
				return;
			}
		}finally{
			IAMUtil.cleanupThreadCredentials();
			InvokerUtil.cleanUpThread();
		}
	}
}
