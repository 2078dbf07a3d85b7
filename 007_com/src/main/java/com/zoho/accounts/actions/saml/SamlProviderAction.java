/*
 * Runs a SAML identity-provider flow for the signed-in user in three ways: an SP-initiated request
 * carrying a SAMLRequest, an IdP-initiated launch from a trusted referring page, and a download of
 * IdP metadata. The first two flows check a configuration switch first. When the switch is on,
 * they hand the request to the servlet path under /saml2/idprovider/ instead of handling it here.
 * Otherwise each flow looks up the service provider by the user's zaid and the app id, and refuses
 * it when it is missing, disabled or not assigned to the user. It then builds a signed assertion
 * response through SamlProviderUtil and stores the Base64 response, the relay state and the target
 * URL as values for the view.
 */
package com.zoho.accounts.actions.saml;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.SAMLServiceProvider;
import com.adventnet.iam.ServiceProviderAppURL;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.saml.SAMLEngine;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.CrossDomainUtil;
import com.zoho.accounts.actions.ZohoActionSupport;
import com.zoho.accounts.internal.saml.RootElement;
import com.zoho.accounts.internal.saml.SamlMetaDataProvider;
import com.zoho.accounts.internal.saml.SamlProviderUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.resource.CodecUtil;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;

public class SamlProviderAction extends ZohoActionSupport 
{		
	private static final Logger LOGGER = Logger.getLogger(SamlProviderAction.class.getName());
	
	private static final long serialVersionUID = 2662230764529097369L;
		
	/**
	 * App id that selects the service provider. It comes through the setter for the SP-initiated
	 * flow and is replaced from the appid parameter in the IdP-initiated flow. It is also appended
	 * to the issuer URL as server URL + /saml2/idp/ + appId.
	 */
	private String appId = null;
	
	public void setAppId(String appId) 
	{
		this.appId = appId;
	}
	
	/**
	 * Returns true only after forwarding, and only when saml.provider.action.servlet.enable is
	 * exactly "true" (the default is "false"); callers must stop at that point because the
	 * response now belongs to the servlet. Only the last path segment of the URI is kept, so a URI
	 * ending in /123 forwards to /saml2/idprovider/123.
	 */
	private boolean forwardToServlet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		boolean forward = "true".equals(AccountsConfiguration.getConfiguration("saml.provider.action.servlet.enable", "false"));
		
		if(forward)
		{
			String endpoint = request.getRequestURI().toString();
			endpoint = endpoint.substring(endpoint.lastIndexOf("/") + 1);
			
			request.getRequestDispatcher("/saml2/idprovider/" + endpoint).forward(request, response);
		}
		
		return forward;
	}
	
	/**
	 * Handles an SP-initiated request and returns the result name "none", "success" or "error".
	 */
	public String handleForResponse() throws Exception
	{
		if(forwardToServlet(request, response))
		{
			return "none";
		}
		
		String samlRequest = request.getParameter("SAMLRequest");
		String relayState = request.getParameter("RelayState");
		
		// A POST from a user who is not signed in is not processed here. Its SAMLRequest, and its
		// RelayState when present, are URL-encoded into a query string on the same URL, stored as
		// red_url, and the method returns "success".
		if(IAMUtil.getCurrentUser() == null && "POST".equals(request.getMethod()))
		{
			StringBuilder query = new StringBuilder(request.getRequestURL());
			
			query.append("?SAMLRequest=").append(Util.encode(samlRequest));
			
			if(relayState != null)
			{
				query.append("&RelayState=").append(Util.encode(relayState));
			}
			
			setValue("red_url", query.toString());
			return "success";
		}
		
		// The parameter is expected as Base64 of deflated XML. It is decoded and inflated before
		// parsing, and the issuer, ACS URL and request ID are then read from the parsed document.
		samlRequest = SAMLEngine.inflate(CodecUtil.BASE64_DECODE(samlRequest));
		Document samlReqDocument = SAMLEngine.getAsDocument(samlRequest);
		String issuer = SamlProviderUtil.getIssuer(samlReqDocument);
		String acsURL = SamlProviderUtil.getACSURL(samlReqDocument);
		String requestID = SamlProviderUtil.getRequestId(samlReqDocument);
		
		User iam2User = IAMUtil.getCurrentUser();
		// Three checks run in this order, and each one ends with its own message key: no provider
		// for the user's zaid and app id, provider disabled, or user not assigned to the app.
		SAMLServiceProvider samlSP = SamlProviderUtil.getSAMLServiceProvider(iam2User.getZaid(),appId);
		if(samlSP == null)
		{
			LOGGER.log(Level.WARNING, "saml app is not configured. APPID= "+ appId );
			this.setValue("SAMLException", I18NUtil.getMessage("IAM.SAMLAPP.CONFIGURE"));
			return "error";
			
		}
		else if(!samlSP.isEnabled())
		{
			LOGGER.log(Level.WARNING, "saml app is disabled. APPID= "+ appId );
			this.setValue("SAMLException", I18NUtil.getMessage("IAM.SAMLAPP.DISABLED"));
			return "error";
			
		}
		else if(!SamlProviderUtil.isSamlAppUser(samlSP.getOrgType(), samlSP.getZaaid(), appId, iam2User.getZuid()))
		{
			LOGGER.log(Level.WARNING, "saml app is disabled for this user");
			this.setValue("SAMLException", I18NUtil.getMessage("IAM.SAMLAPP.DISABLED.FOR.USER"));
			return "error";
			
		}

		// When the request carries no valid ACS URL, the provider's SP app URL is used. A given
		// URL that differs from it, ignoring case, must match the redirect URL of one configured
		// app URL. That list is searched only when it holds more than one entry. With one entry or
		// none, any differing URL is rejected.
		if(IAMUtil.isValid(acsURL))
		{
			//If the ACS URL isn't the SP app URL, it must match one of the other configured app URLs.
			if( !acsURL.equalsIgnoreCase(samlSP.getSPAppURL()) )
			{
				boolean hasURL = false;
				List<ServiceProviderAppURL> spAppUrls = samlSP.getAllServiceProviderAppURLs();
				if(spAppUrls != null && spAppUrls.size() > 1)
				{
					for(ServiceProviderAppURL spAppUrl : spAppUrls)
					{
						if( acsURL.equalsIgnoreCase(spAppUrl.getRedirectURL()) )
						{
							hasURL = true;
							break;
						}
					}
				}
				
				if(!hasURL)
				{
					LOGGER.log(Level.SEVERE,"Inavlid ACS URL Passed:-"+acsURL);
					this.setValue("SAMLException", I18NUtil.getMessage("IAM.SAMLAPP.ACSURL.NOT.CONFIGURED"));
					return "error";
				}
			}

		}
		else
		{
			acsURL = samlSP.getSPAppURL();
		}
		

		// A blank RelayState falls back to the provider's default. The response's own issuer is
		// built from this server's URL and the app id, while the issuer read from the request is
		// passed alongside it.
		relayState = (IAMUtil.isValid(relayState))?(relayState):(samlSP.getDefaultRelayState());
		String issuerDetail = Util.getServerUrl(request)+"/saml2/idp/"+this.appId;
		String samlResp = SamlProviderUtil.getSignedSamlAssertionResponse(iam2User, samlSP, acsURL, requestID, issuerDetail, issuer, null);
		// A null or empty response string from the builder is reported as a general error.
		if(!Util.isValid(samlResp)){
			LOGGER.log(Level.WARNING, "Exception while constructing SAMLresponse");
			setValue("SAMLException", I18NUtil.getMessage("IAM.SAMLAPP.GENERAL.ERROR"));
			return "error";
		}
    // The response is Base64-encoded from its bytes in the platform default charset.
    String base64EncodedSamlResponse = CodecUtil.BASE64_ENCODE(samlResp.getBytes());
	    
		this.setValue("SAMLResponse", base64EncodedSamlResponse);
		this.setValue("RelayState", relayState);
		this.setValue("url", acsURL);
		return "success";
	
	}
	
	
	/**
	 * Handles an IdP-initiated launch, where no SAMLRequest exists. It proceeds only when a
	 * Referer header is present and IAMUtil.isTrustedDomain accepts it for the current user's
	 * ZUID. Otherwise it returns "error" with IAM.UNAUTHORIZED.REQUEST.
	 */
	public String handleIDPInitiate()throws Exception
	{
		if(forwardToServlet(request, response))
		{
			return "none";
		}
		
		String referer=request.getHeader("Referer");
		if( IAMUtil.isValid(referer) && IAMUtil.isTrustedDomain(IAMUtil.getCurrentUser().getZUID(), referer) )
		{
			this.appId=request.getParameter("appid");
			
			
			    User iam2User = IAMUtil.getCurrentUser();
			    SAMLServiceProvider samlSP = SamlProviderUtil.getSAMLServiceProvider(iam2User.getZaid(),appId);
			    if(samlSP == null)
				{
					LOGGER.log(Level.WARNING, "saml app is not configured. APPID = {0}", appId );
					this.setValue("SAMLException", I18NUtil.getMessage("IAM.SAMLAPP.CONFIGURE"));
					return "error";
					
				}
				else if(!samlSP.isEnabled())
				{
					LOGGER.log(Level.WARNING, "saml app is disabled. APPID = {0}", appId );
					this.setValue("SAMLException", I18NUtil.getMessage("IAM.SAMLAPP.DISABLED"));
					return "error";
					
				}
				else if(!SamlProviderUtil.isSamlAppUser(samlSP.getOrgType(), samlSP.getZaaid(), appId, iam2User.getZuid()))
				{
					LOGGER.log(Level.WARNING, "saml app is disabled for this user");
					this.setValue("SAMLException", I18NUtil.getMessage("IAM.SAMLAPP.DISABLED.FOR.USER"));
					return "error";
					
				}
			    
				else if(!samlSP.isIDPInitiated() && !Util.isValid(samlSP.getSignInURL()) )
				{
					LOGGER.log(Level.WARNING, "either idp mode supported or signinurl is present");
					this.setValue("SAMLException", I18NUtil.getMessage("IAM.SAMLAPP.IDP.MODE.NOT.SUPPORTED"));
					return "error";
					
				}
				else if(!samlSP.isIDPInitiated() && Util.isValid(samlSP.getSignInURL()) )
				{
					this.setValue("red_url", samlSP.getSignInURL());
					return "success";
				}
			     
				String relayState= request.getParameter("RelayState");
				relayState = (Util.isValid(relayState))?(relayState):(samlSP.getDefaultRelayState());
				String issuerDetail = Util.getServerUrl(request)+"/saml2/idp/"+this.appId;

				// With no request to read them from, the response targets the SP app URL, carries
				// a null request ID and uses the provider's configured SP issuer.
				String samlResp = SamlProviderUtil.getSignedSamlAssertionResponse(iam2User, samlSP, samlSP.getSPAppURL(), null, issuerDetail, samlSP.getSPIssuer(), null);
				if(!Util.isValid(samlResp)){
					LOGGER.log(Level.WARNING, "Exception while constructing SAMLresponse");
					setValue("SAMLException", I18NUtil.getMessage("IAM.SAMLAPP.GENERAL.ERROR"));
					return "error";
				}
	      String base64EncodedSamlResponse = CodecUtil.BASE64_ENCODE(samlResp.getBytes());
		    
				this.setValue("SAMLResponse", base64EncodedSamlResponse);
				this.setValue("RelayState", relayState);
				this.setValue("url", samlSP.getSPAppURL());
				return "success";
			
		}
		else
		{
			LOGGER.log(Level.WARNING, "referrer not found");
			this.setValue("SAMLException", I18NUtil.getMessage("IAM.UNAUTHORIZED.REQUEST"));
			return "error";
		}
	}
	
	/**
	 * Writes the metadata XML straight to the response after setting cross-domain headers. When no
	 * provider matches the id parameter, no body is written.
	 */
	public void getMetaData() throws Exception
	{
	
	    CrossDomainUtil.setAccessControlHeaders(request, response);
	    
	    String id = request.getParameter("id");
	    User iam2User = IAMUtil.getCurrentUser();
	    SAMLServiceProvider saml = SamlProviderUtil.getSAMLServiceProvider(iam2User.getZaid(),id);
	    
	    if(saml != null){

	      String samlMetaURL = Util.getIAMURL()+"/saml2/idp/"+id;
	      String samlLoginURL = Util.getIAMURL()+"/saml2/idp/"+id;
	      String samlLogoutURL = Util.getIAMURL()+"/samlSPNotify/"+id;
	      
	      RootElement rootEle = SamlMetaDataProvider.createMetaData(saml.getIDPPublicKey(), samlMetaURL, samlLoginURL, samlLogoutURL);
	  	  String xmlStr = SamlProviderUtil.convertDocToString(rootEle.getDocument().getDocumentElement(), false, true);
	  	  String userAgent = IAMUtil.getUserAgent(request);
	        // The file name is the trimmed app name with spaces replaced by underscores,
	        // lowercased, plus .xml. For example, "My App " becomes my_app.xml, and a blank name
	        // gives zoho_metadata.xml. After URL encoding, any "+" is turned back into a space.
	        String fileName = IAMUtil.isValid(saml.getAppName()) ? saml.getAppName().trim() : "zoho_metadata";
	        fileName = fileName.replaceAll(" " , "_").toLowerCase()+".xml";
	        // User agents that contain both "Gecko" and "Firefox" get the filename* form of the
	        // header, and all others get plain filename.
	        if (userAgent != null && userAgent.indexOf("Gecko") != -1 && userAgent.indexOf("Firefox") != -1) 
	        {
	          response.setHeader("Content-Disposition", "attachment;filename*=\""+Util.encode(fileName).replace("+"," ")+"\"");
	        } 
	        else 
	        {
	          response.setHeader("Content-Disposition", "attachment;filename=\""+Util.encode(fileName).replace("+"," ")+"\"");
	        }
	        response.setHeader("X-Download-Options", "noopen");
	        response.setContentType("application/xml");
	        response.getOutputStream().write(xmlStr.getBytes());
	    }
	}
}
