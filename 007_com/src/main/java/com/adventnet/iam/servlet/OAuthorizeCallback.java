/*
 * Handles a sign-in callback by sending the browser to a sign-in page, passing the state parameter
 * on as the service URL. With a portal parameter, it resolves the portal's zaid and primary
 * domain. When that domain differs from the current host and the feature setting allows it, the
 * browser is redirected to the portal sign-in on that domain. Otherwise, for a client account, the
 * request is forwarded internally to the portal sign-in. Without a portal it forwards to the main
 * sign-in page.
 */
package com.adventnet.iam.servlet;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OAuthorizeCallback extends HttpServlet{

	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(OAuthorizeCallback.class.getName());
	
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
			// The ocb attribute is set before any forward, so the sign-in handler that receives
			// the forwarded request can read it.
			request.setAttribute("ocb", "true");
			// The state value is encoded once here because it is placed as a query value in every
			// URL built below.
			String serviceurl = Util.encode(request.getParameter("state"));
			String iam_ovtt = request.getParameter("iam_ovtt");
			if(Util.isValid(request.getParameter("portal")))
			{
				String portalId = request.getParameter("portal");
				portalId = ClientPortalUtil.getPortalZaid(portalId);
				String primaryDomain = null;
				try {
					// The query asks only for the domain whose IS_PRIMARY flag is 1.
					Accounts.DomainURI duri = Accounts.getDomainURI(portalId).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.DOMAIN.IS_PRIMARY, 1)).build();
					AccountsProto.Account.Domain d  = (AccountsProto.Account.Domain) RestProtoUtil.GET(duri);
					if(d != null) {
						primaryDomain = d.getDomain();
					}
				} catch (Exception exception) {
					LOGGER.log(Level.WARNING,"Error while getting primary domain of the portal", exception);
				}
				
				// Comparing with the current host, ignoring case, avoids redirecting a request
				// that already arrived on the primary domain. A missing setting counts as "true".
				if(Util.isValid(primaryDomain) && !primaryDomain.equalsIgnoreCase(request.getServerName()) && "true".equals(AccountsConfiguration.getConfiguration("enable.portal.oauthorize.callback", "true"))){
					String redirectURL = "";
					redirectURL = request.getScheme() + "://" + primaryDomain;
					String serviceName = request.getParameter("servicename");
					// With servicename=crm and no iam_ovtt this yields
					// "servicename=crm&serviceurl=<encoded state>&ocb=true".
					String params = (Util.isValid(serviceName) ? "servicename=" + serviceName + "&" : "") + "serviceurl=" + serviceurl + "&ocb=true" + (IAMUtil.isValid(iam_ovtt) ? "&iam_ovtt=" + iam_ovtt : "");
					redirectURL = redirectURL + "/accounts/p/" + portalId + "/signin?" + params;
					response.sendRedirect(redirectURL);
				}
				else if (Util.isValid(portalId) && ClientPortalUtil.isClientAccount(portalId)){
					request.getRequestDispatcher("/accounts/p/"+portalId+"/signin?serviceurl="+serviceurl).forward(request, response);
				}
			}
			else {
				// Without a portal, servicename is forwarded only when valid, and it comes first
				// in the query string.
				String serviceName = request.getParameter("servicename");
				request.getRequestDispatcher("/signin?"+(Util.isValid(serviceName) ? "servicename=" + serviceName + "&" : "")+"serviceurl="+serviceurl).forward(request, response);
			}
		}
	}
