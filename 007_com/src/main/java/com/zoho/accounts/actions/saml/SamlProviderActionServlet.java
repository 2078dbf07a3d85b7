/*
 * Serves the SAML identity-provider endpoints under /saml2/idprovider/, and the last path segment
 * picks the flow. The segment "initiate" is an IdP-initiated launch whose app id comes from the
 * appid parameter and which is guarded by a trusted Referer. Any other segment is taken as the app
 * id of an SP-initiated request. getSAMLResponse gets a result map from SamlProviderUtil and then
 * either redirects and returns null, or sets request attributes and returns a status code.
 * forwardToPage renders that status, either on the auto-post page for success or on the error
 * page.
 */
package com.zoho.accounts.actions.saml;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.SAMLServiceProvider;
import com.adventnet.iam.User;
import com.adventnet.iam.VOMap;
import com.zoho.accounts.internal.saml.SamlProviderUtil;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.Util;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class SamlProviderActionServlet extends HttpServlet
{
	private static final Logger LOGGER = Logger.getLogger(SamlProviderActionServlet.class.getName());
	
	private static final long serialVersionUID = 2662230764529097369L;
	
	/**
	 * A null status means a redirect has already been sent, so nothing is forwarded. The outcome
	 * is logged after the forward completes, at INFO for success and WARNING otherwise.
	 */
	private void forwardToPage(HttpServletRequest request, HttpServletResponse response, StatusCode statusCode) throws ServletException, IOException
	{
		if(statusCode != null)
		{
			boolean success = true;
			String url;
			
			if(statusCode == StatusCode.OPERATION_SUCCESS)
			{
				request.setAttribute("payloadType", "SAMLResponse");
				url = "/internal/postSamlResponse.jsp";
			}
			else
			{
				request.setAttribute("statuscode", statusCode);
				url = "/v2/ui/unauth/ui-error.jsp";
				success = false;
			}
			
			response.setContentType("text/html");
			request.getRequestDispatcher(url).forward(request, response);
			LOGGER.log( (success ? Level.INFO : Level.WARNING),"SAML Authentication {0} :- {1}", new Object[] { (success ? "Success" : "Failure"), statusCode.getMessage() } );
		}
	}
	
	/**
	 * Stores the morphed org contact email for the error page and returns null. If the lookup
	 * throws IAMException, it returns SAML_GENERAL_ERROR instead.
	 */
	private StatusCode setContactEmail(HttpServletRequest request, User currentUser)
	{
		try
		{	
			String emailAddress = Util.getOrgContactEmailId(currentUser);
			request.setAttribute("email", SigninUtil.getMorphedEmail(emailAddress));
		}
		catch(IAMException e)
		{
			LOGGER.log(Level.WARNING, "Exception occured while fetching ORG Contact Email", e);
			return StatusCode.SAML_GENERAL_ERROR;
		}
		
		return null;
	}
	
	/**
	 * The raw SAMLRequest and RelayState go in as saml_request and relay_state. The result map is
	 * read for signin_url, is_force_auth_required, saml_response, relay_state and acs_url.
	 */
	private StatusCode getSAMLResponse(HttpServletRequest request, HttpServletResponse response, String appID, User currentUser) throws ServletException, IOException
	{
		VOMap<String> rslt;
		SAMLServiceProvider samlSP = null;
		
		try
		{
			JSONObject params = new JSONObject();
			params.put("saml_request", request.getParameter("SAMLRequest"));
			params.put("relay_state", request.getParameter("RelayState"));
			
			samlSP = SamlProviderUtil.getSAMLServiceProvider(currentUser.getZaid(), appID);
			
			if(samlSP == null)
			{
				return StatusCode.SAML_IDP_NOT_CONFIGURED;
			}
			
			rslt = SamlProviderUtil.getIDPSAMLResponse(samlSP, samlSP.getOrgType(), samlSP.getZaaid(), appID, currentUser, params);
			String redirectURL = rslt.get("signin_url");
			
			// A sign-in URL takes precedence over forced re-authentication. Both send a redirect
			// and return null so that no page is forwarded afterwards.
			if(IAMUtil.isValid(redirectURL))
			{
				response.sendRedirect(redirectURL);
				return null;
			}
			
			String forceAuth = rslt.get("is_force_auth_required");
			
			if(forceAuth != null && forceAuth.equals("true"))
			{
				// The return target is the current URL plus its original query string, for example
				// .../saml2/idprovider/123?SAMLRequest=..., so the same request is replayed after
				// re-authentication.
				redirectURL = request.getRequestURL() + "?" + request.getQueryString();
				response.sendRedirect(IAMUtil.getReauthURL(request, redirectURL));
				return null;
			}
			
			request.setAttribute("SAMLResponse", rslt.get("saml_response"));
			request.setAttribute("RelayState", rslt.get("relay_state"));		
			request.setAttribute("url", rslt.get("acs_url"));
			
			return StatusCode.OPERATION_SUCCESS;
		}
		catch(IAMException e)
		{
			StatusCode statusCode;
			
			// SAML103 and unknown codes return at once without a contact email. The other codes
			// first set attributes such as app_name, acs_url or issuer_id, and then fall through
			// to setContactEmail. If fetching the email fails, the general error replaces the
			// mapped status.
			switch(e.getErrorCodeObj())
			{
				case SAML103:
					return StatusCode.SAML_IDP_NOT_CONFIGURED;
				case SAML104:
					request.setAttribute("app_name", samlSP.getAppName());
					statusCode = StatusCode.SAML_IDP_AUTHENTICATION_DISABLED;
					break;
				case SAML105:
					request.setAttribute("app_name", samlSP.getAppName());
					statusCode = StatusCode.SAML_IDP_UNASSIGNED_USER;
					break;
				case SAML112:
					request.setAttribute("app_name", samlSP.getAppName());
					request.setAttribute("acs_url", e.getInfo());
					statusCode = StatusCode.SAML_INVALID_ACS_URL ;
					break;
				case SAML113:
					request.setAttribute("issuer_id", e.getInfo());
					statusCode = StatusCode.SAML_ISSUER_MISMATCH;
					break;
				case SAML101:
					statusCode = StatusCode.SAML_IDP_INITIATE_MODE_UNSUPPORTED;
					break;
				case SAML111:
					statusCode = StatusCode.SAML_INVALID_REQUEST ;
					break;
				default:
					return StatusCode.SAML_IDP_GENERAL_ERROR;
			}
			
			StatusCode code = setContactEmail(request, currentUser);
			
			if(code != null)
			{
				return code;
			}
			
			return statusCode;
		}
	}
	
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException 
	{	
		// getRequestURL excludes the query string, so the last segment is just "initiate" or the
		// app id.
		String endpoint = request.getRequestURL().toString();
		endpoint = endpoint.substring(endpoint.lastIndexOf("/") + 1);
		StatusCode rslt;
		
		/*
		 * saml2/idprovider/initiate?appid={}
		 * saml2/idprovider/{appId}
		 */
		User currentUser = IAMUtil.getCurrentUser();
		
		if("initiate".equals(endpoint))
		{
			String referer = request.getHeader("Referer");
			
			if( IAMUtil.isValid(referer) && IAMUtil.isTrustedDomain(currentUser.getZUID(), referer))
			{
				String appId = request.getParameter("appid");
		
				rslt = getSAMLResponse(request, response, appId, currentUser);
			}
			else
			{
				// For a missing or untrusted Referer, the contact email is fetched first. If that
				// fails, its error code is returned in place of SAML_UNAUTHORIZED_REQUEST.
				StatusCode code = setContactEmail(request, currentUser);
				
				if(code == null)
				{
					LOGGER.log(Level.WARNING, "Referrer Not Found");
					rslt = StatusCode.SAML_UNAUTHORIZED_REQUEST;
				}	
				else
				{
					rslt = code;
				}
			}
		}
		else
		{
			rslt = getSAMLResponse(request, response, endpoint, currentUser);
		}
			
		forwardToPage(request, response, rslt);
	}
	
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException 
	{	
		/*
		 * saml2/idprovider/{appId}
		 */
		User currentUser = IAMUtil.getCurrentUser();
		
		// A POST from a user who is not signed in is turned into a GET redirect to the same URL,
		// so the browser's follow-up request reaches doGet.
		if(currentUser == null)
		{
			redirectAsGETRequest(request, response);
		}
		else
		{
			String endpoint = request.getRequestURL().toString();
					endpoint = endpoint.substring(endpoint.lastIndexOf("/") + 1);
			
			StatusCode rslt = getSAMLResponse(request, response, endpoint, currentUser);
			forwardToPage(request, response, rslt);
		}
	}
	
	/**
	 * Both parameters are URL-encoded into the query string. RelayState is appended only when it
	 * is present.
	 */
	private void redirectAsGETRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		String samlRequest = request.getParameter("SAMLRequest");
		String relayState = request.getParameter("RelayState");
		
		String url = request.getRequestURL().toString();
		StringBuilder query = new StringBuilder(url);
		
		query.append("?SAMLRequest=").append(com.adventnet.iam.internal.Util.encode(samlRequest));
		
		if(relayState != null)
		{
			query.append("&RelayState=").append(com.adventnet.iam.internal.Util.encode(relayState));
		}
		
		response.sendRedirect(query.toString());
	}
}
