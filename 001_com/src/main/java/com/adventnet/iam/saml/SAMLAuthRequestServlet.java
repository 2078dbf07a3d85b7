/*
 * Starts a SAML sign-in from a browser request. A user who is already signed in, and is not asking
 * to relogin, is redirected to the service URL or to the login page. Otherwise handleSamlRequest
 * finds the org and its SAML settings from the request path, the current user or a ZOID parameter.
 * It then either redirects to the identity provider's login URL with the request in the query
 * string, or forwards to a JSP that posts it. Failures come back as a status code that
 * processRequest renders on an error page.
 */
package com.adventnet.iam.saml;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.iam2.rest.RestProtoUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SAMLAuthRequestServlet extends HttpServlet
{
    private static final long serialVersionUID = -341084282967659175L;
	private static final java.util.logging.Logger logger = java.util.logging.Logger.getLogger(SAMLAuthRequestServlet.class.getName());

	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);
	}

	protected void processRequest(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException
	{
		res.setContentType("text/html;charset=UTF-8");

		String serviceURL = SAMLEngine.getServiceURL(req);
        // Only the exact path /samlauthrequest/relogin sets relogin. It sends signed-in users
        // through SAML again instead of redirecting them away.
        boolean relogin=req.getRequestURI().equals("/samlauthrequest/relogin");
        com.adventnet.iam.User user = IAMUtil.getCurrentUser();
		SecurityRequestWrapper request = SecurityRequestWrapper.getInstance(req);

        if(user!=null && !relogin)
        {
			// For a client portal, the service URL is used only when it passes the portal
			// trusted-domain check. An invalid redirect URI goes to the client error page. Any
			// other failure is logged and falls through to the login URL below.
			if (IAMUtil.getCurrentClientPortal() != null) {
					try {
						ClientPortalUtil.validatePortalTrustedDomainWithZAID(req, IAMUtil.getCurrentPortalZAID(), serviceURL);
						res.sendRedirect(serviceURL);
						return;
					} catch (Exception e) {
						if (e instanceof OAuthException && OAuthException.OAuthErrorCode.invalid_redirect_uri.equals(((OAuthException) e).getErrorCode())) {
							res.sendRedirect("/accounts/clienterror?error=" + ((OAuthException) e).getErrorCode().name());
							return;
						}
						logger.log(Level.WARNING, "ServiceURL trusted domain validation failed", e);
					}
			}
        	String accountsUrl = IAMUtil.getLoginURL();
        	// The "?&" prefix opens the query string. The next line then joins serviceurl with "&"
        	// or "?&", depending on whether a "?" is already present, so either parameter may be
        	// absent.
        	accountsUrl += Util.isValid(req.getParameter("servicename"))?"?&servicename="+req.getParameter("servicename"):"";
        	accountsUrl += Util.isValid(req.getParameter("serviceurl"))?(accountsUrl.contains("?")?"&serviceurl="+Util.encode(req.getParameter("serviceurl")):"?&serviceurl="+Util.encode(req.getParameter("serviceurl"))):"";
            res.sendRedirect(accountsUrl);
            return;
        }

		// A null result means handleSamlRequest has already redirected or forwarded, or has only
		// logged an error. A non-null code is shown by the error JSP.
		IAMStatusCode.StatusCode statusCode = handleSamlRequest(request, res, user, relogin, serviceURL);
		if(statusCode != null)
		{
			req.setAttribute("statuscode", statusCode);
			req.getRequestDispatcher("/v2/ui/unauth/ui-error.jsp").forward(request, res);
		}
	}

	private IAMStatusCode.StatusCode handleSamlRequest(SecurityRequestWrapper request, HttpServletResponse res, com.adventnet.iam.User user, boolean relogin, String serviceURL)
	{
		AccountsProto.Account.AuthDomain.Saml saml = null;
		// ZOID stays -1 on the relogin path. With the default setting of -1, the check further
		// down then matches and calls removeParamFromServiceUrl.
		long ZOID = -1L;
		try
		{
			if(relogin && user!=null)
			{
				saml = Util.getSamlAuthDomainForUser(user);
			}
			else
			{
				// For "/samlauthrequest/example.com/idp2", orgDomain is "example.com" and
				// requestAuthDomain is "idp2". For "/samlauthrequest/example.com", the auth domain
				// stays "saml". With no segment, orgDomain stays null.
				String st[] = request.getRequestURI().split("/samlauthrequest/");
				String orgDomain = null;
				String requestAuthDomain="saml";
				if(st !=null && st.length > 1)
				{
					String st1[] = st[1].split("/");
					if(st1 !=null && st1.length > 1)
					{
						requestAuthDomain = st1[1];
						orgDomain = st1[0];
					}
					else
					{
						orgDomain = st1[0];
					}
					// For a client portal, the segment is taken as a ZAAID. The auth domain
					// becomes "<segment>_saml" and orgDomain becomes the ZAID derived from it.
					if(IAMUtil.getCurrentClientPortal() != null)
					{
						requestAuthDomain = orgDomain + "_saml";
						orgDomain = RestProtoUtil.getZAIDFromZAAID(orgDomain);
					}
				}
				ZOID =  SAMLEngine.getZoid(orgDomain);
				// When the path gives no org, the ZOID request parameter is tried next. A -1 from
				// it too ends with SAML_NO_SUCH_ORG.
				if(ZOID == -1L)
				{
					ZOID = request.getLongParameter("ZOID");
					if(ZOID== -1L)
					{
						return IAMStatusCode.StatusCode.SAML_NO_SUCH_ORG;
					}
				}
				saml = Util.ORGAPI.getSaml(String.valueOf(ZOID),requestAuthDomain);
			}
			if(saml == null)
			{
				return IAMStatusCode.StatusCode.SAML_NOT_CONFIGURED;
			}
			String samlLoginUrl = saml.getSamlLoginUrl();

			if(samlLoginUrl == null)
			{
				return IAMStatusCode.StatusCode.SAML_NOT_CONFIGURED;
			}
			Util.setCookieForMobileSigninAuthToken(request, res); // Enabling Self Mobile App signin
			// Exceptions in this block are only logged, so the method returns null and
			// processRequest shows no error page.
			try
			{
				if(ZOID == Long.parseLong(AccountsConfiguration.getConfiguration("saml.serviceurl.zoid.remove.scope","-1")))
				{
					serviceURL = removeParamFromServiceUrl(serviceURL, "client_id", AccountsConfiguration.getConfiguration("saml.issue.client.id","YOUR_CLIENT_ID"), "scope");
				}
				String samlRequest = SAMLEngine.getSAMLAuthRequest(saml, relogin);
				// Redirect binding is used unless saml.enable.postbinding is "true".
				if(!"true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("saml.enable.postbinding","false")))
				{
					// The request goes in a query string, so it is encoded with flag true and then
					// URL-encoded. The post branch uses flag false and no URL encoding.
					samlRequest = SAMLEngine.encodeSAMLRequest(samlRequest, true);
					samlRequest = URLEncoder.encode(samlRequest, "UTF-8");
					if (samlLoginUrl.indexOf('?') == -1)
					{
						samlLoginUrl += "?SAMLRequest=" + samlRequest;
					}
					else
					{
						samlLoginUrl += "&SAMLRequest=" + samlRequest;
					}
					samlLoginUrl += "&RelayState="+URLEncoder.encode(SAMLEngine.getRelayState(request, relogin && user!=null), "UTF-8");
					if("true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("saml.request.user.email","true")) && Util.isValid(request.getParameter("uname")))
					{
						String username = request.getParameter("uname");
						String emaildomain = null;
						String[] splitDomain = username.split("@");
						if(splitDomain !=null && splitDomain.length == 2)
						{
							emaildomain = splitDomain[1];
							boolean sendUser = Util.isValid(emaildomain) ? Util.isSamlSigninUsingDomain(emaildomain) : false;
							samlLoginUrl += sendUser ? "&UserName="+URLEncoder.encode(username, "UTF-8") : "";
						}
					}
					res.sendRedirect(samlLoginUrl);
				}
				else
				{
					samlRequest = SAMLEngine.encodeSAMLRequest(samlRequest, false);
					// The JSP reads url, SAMLRequest and RelayState from these request attributes.
					request.setAttribute("url", samlLoginUrl);
					request.setAttribute("SAMLRequest", samlRequest);
					request.setAttribute("RelayState", SAMLEngine.getRelayState(request, relogin && user!=null));
					request.getRequestDispatcher("/internal/postSamlResponse.jsp").forward(request, res);
				}
			}
			catch (Exception e)
			{
				logger.log(Level.SEVERE,"Exception occured in SAML request framing and processing", e);
			}

		}
		catch(Exception e)
		{
			logger.log(Level.WARNING,"Exception occured while Posting the SAML Request", e);
			return IAMStatusCode.StatusCode.SAML_GENERAL_ERROR;
		}
		return null;
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
    	processRequest(request, response);
    }

	@Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
    	processRequest(request, response);
    }

    public static String removeParamFromServiceUrl(String serviceUrl, String checkParam, String checkParamValue, String paramNotToSend)
    {
        String output="";
        boolean parampresent=false;
        Map<String,String> paramAndValues = new HashMap<>();
        try
        {
            if(serviceUrl == null)
            {
                return output;
            }
            // A URL without "?", or a parameter without "=", throws an index exception here or in
            // the loop. It is caught below and the original URL is returned.
            String[] urlAndQueryString = serviceUrl.split("\\?");
            output=urlAndQueryString[0]+"?";
            String queryString = urlAndQueryString[1];
            for(String params : queryString.split("&"))
            {
                String[] paramValue = params.split("=");
                if(paramValue[0].equalsIgnoreCase(checkParam) && paramValue[1].equalsIgnoreCase(checkParamValue))
                {
                    parampresent=true;
                }
                paramAndValues.put(paramValue[0], paramValue[1]);
            }
            if(parampresent)
            {
                for(String paramName: paramAndValues.keySet())
                {
                    if(!paramName.equalsIgnoreCase(paramNotToSend))
                    {
                        output+= paramName+"="+paramAndValues.get(paramName) + "&";
                    }
                }
                // Removes the trailing "&". If every parameter was dropped, this removes the "?"
                // instead.
                output = output.substring(0,output.length()-1);
                return output;
            }
            else
            {
                return serviceUrl;
            }
        }
        catch(Exception e)
        {
            logger.log(Level.WARNING,"exception",e);
        }

        return serviceUrl;
    }

}
