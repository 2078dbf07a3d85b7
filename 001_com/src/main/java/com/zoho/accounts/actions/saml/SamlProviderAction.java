/*
 * Acts as a SAML identity provider action that hands its results to a view through setValue and
 * returns "success" or "error". handleForResponse serves SP-initiated logins: it decodes the
 * AuthnRequest and checks that the app is configured, enabled and assigned to the user. It then
 * validates the ACS and exposes a base64 signed response, the RelayState and the post URL.
 * handleIDPInitiate does the same without a request, but only for a trusted Referer and an app in
 * IdP mode; otherwise it redirects to the SP sign-in URL. getMetaData writes the IdP metadata XML
 * straight to the response as a download. appId must be injected through its setter before
 * handleForResponse runs, while the other two methods read their id from request parameters.
 */
package com.zoho.accounts.actions.saml;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.saml.SAMLEngine;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.CrossDomainUtil;
import com.zoho.accounts.actions.ZohoActionSupport;
import com.zoho.accounts.internal.saml.RootElement;
import com.zoho.accounts.internal.saml.SamlMetaDataProvider;
import com.zoho.accounts.internal.saml.SamlProviderUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.resource.CodecUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;

public class SamlProviderAction extends ZohoActionSupport
{
	
	private static final Logger LOGGER = Logger.getLogger(SamlProviderAction.class.getName());
	
	private static final long serialVersionUID = 2662230764529097369L;

	/**
	 * Used only by handleForResponse; it stays null unless setAppId is called, in which case the
	 * app lookup receives null.
	 */
	private String appId = null;

	public void setAppId(String appId) {
		this.appId = appId;
		
	}
	
	public String handleForResponse() throws Exception
	{
		//samlReq parameters encoded as->deflate > Base64Encoding > URLEncoding
		String samlRequest = request.getParameter("SAMLRequest");
		String relayState =  request.getParameter("RelayState");
		// For an unauthenticated POST, the form parameters are re-expressed as a query-string URL,
		// e.g. "<request URL>?SAMLRequest=<enc>&RelayState=<enc>", and handed to the view as
		// red_url. A GET is not rebuilt this way.
		if(IAMUtil.getCurrentUser()==null && "POST".equals(request.getMethod())){
			StringBuilder query = new StringBuilder (request.getRequestURL());
			query.append("?SAMLRequest=").append(Util.encode(samlRequest));
			if(relayState!=null)
			{
				query.append("&RelayState=").append(Util.encode(relayState));
			}
			setValue("red_url", query.toString());
			return "success";
		}
	    // Reverses the encoding noted above: base64-decode, then inflate; URL decoding has already
	    // been done by getParameter.
	    samlRequest = SAMLEngine.inflate(CodecUtil.BASE64_DECODE(samlRequest));
		Document samlReqDocument = SAMLEngine.getAsDocument(samlRequest);
	    String issuer = SamlProviderUtil.getIssuer(samlReqDocument);
	    // The ACS may be absent from the request, leaving acsURL null; this is handled below.
	    String acsURL = SamlProviderUtil.getACSURL(samlReqDocument);
	    String requestID = SamlProviderUtil.getRequestId(samlReqDocument);
	    
	    User iam2User = IAMUtil.getCurrentUser();
		// The lookup is scoped by the user's zaid, so an app id from another account resolves to
		// null and takes the error branch.
		AccountsProto.Account.AppAccount.SAMLSpApp saml =  SamlProviderUtil.getSamlSpApp(iam2User.getZaid(),appId);

		if(saml==null)
		{
		    LOGGER.log(Level.WARNING, "saml app is not configured. APPID= "+appId);
			setValue("SAMLException", I18NUtil.getMessage("IAM.SAMLAPP.CONFIGURE"));
			return "error";
		}
		if(!saml.getIsEnabled())
		{
		    LOGGER.log(Level.WARNING, "saml app is disabled. APPID= "+appId);
			setValue("SAMLException", I18NUtil.getMessage("IAM.SAMLAPP.DISABLED"));
			return "error";
		}
		boolean samlUser = SamlProviderUtil.getSamlSpAppUser(saml.getParent().getZaaid(),appId,iam2User.getZuid());
	    if(!samlUser){
	    	 LOGGER.log(Level.WARNING, "saml app is disabled for this user");
	         setValue("SAMLException", I18NUtil.getMessage("IAM.SAMLAPP.DISABLED.FOR.USER"));
	         return "error";
	    }
	    String acs = saml.getAcsUrl();//default ACS
		// A requested ACS must match the configured one ignoring case; when absent, the configured
		// ACS is used.
		if(acsURL!=null)//check the requested acs with the configured ACS
		{
			if(!acs.equalsIgnoreCase(acsURL))
			{
		    	LOGGER.log(Level.SEVERE,"Inavlid ACS URL Passed:-"+acsURL);
		    	setValue("SAMLException", I18NUtil.getMessage("IAM.SAMLAPP.ACSURL.NOT.CONFIGURED"));
		    	return "error";
			}
		}
		else{
	    	  acsURL = saml.getAcsUrl();
	      }
		Long forceFullAuthTime = Long.valueOf(Long.parseLong(AccountsConfiguration.getConfiguration("saml.forefull.auth.validation.seconds","180")));
		// Only a missing RelayState falls back to the app default.
		relayState = relayState==null?saml.getDefaultRelayState():relayState;
		String issuerDetail = Util.getServerUrl(request)+"/saml2/idp/"+appId;
		
		String samlResp = SamlProviderUtil.getSignedSamlAssertionResponse(iam2User,saml,acsURL,requestID,issuerDetail,issuer,null);
		// A null or invalid result from the signer ends in the general error instead of an empty
		// response.
		if(!Util.isValid(samlResp))
		{
			  LOGGER.log(Level.WARNING, "Exception while constructing SAMLresponse");
			  setValue("SAMLException", I18NUtil.getMessage("IAM.SAMLAPP.GENERAL.ERROR"));
			  return "error";
		}
		// getBytes uses the platform default charset before base64 encoding.
		String base64EncodedSamlResponse = CodecUtil.BASE64_ENCODE(samlResp.getBytes());
		setValue("SAMLResponse", base64EncodedSamlResponse);
		setValue("RelayState", relayState);
		// The configured ACS is posted to; by this point acsURL either equals it ignoring case or
		// was copied from it.
		setValue("url", acs);
		return "success";
	}
	
	public String handleIDPInitiate() throws Exception
	{
		String referer = request.getHeader("Referer");
		// Checked before anything else: the Referer must be present and trusted for the current
		// user's ZUID, otherwise the request is rejected.
		if(!(IAMUtil.isValid(referer)&&IAMUtil.isTrustedDomain(IAMUtil.getCurrentUser().getZUID(), referer)))
		{
			LOGGER.log(Level.WARNING, "referrer not found");
			setValue("SAMLException", I18NUtil.getMessage("IAM.UNAUTHORIZED.REQUEST"));
			return "error";
		}
		    String appid = request.getParameter("appid");
			User iam2User = IAMUtil.getCurrentUser();
			AccountsProto.Account.AppAccount.SAMLSpApp saml =  SamlProviderUtil.getSamlSpApp(iam2User.getZaid(), appid);
			if(saml==null)
			{
			    LOGGER.log(Level.WARNING, "saml app is not configured. APPID= "+appid);
				setValue("SAMLException", I18NUtil.getMessage("IAM.SAMLAPP.CONFIGURE"));
				return "error";
			}
			if(!saml.getIsEnabled())
			{
			    LOGGER.log(Level.WARNING, "saml app is disabled. APPID= "+appid);
				setValue("SAMLException", I18NUtil.getMessage("IAM.SAMLAPP.DISABLED"));
				return "error";
			}
			
			boolean user = SamlProviderUtil.getSamlSpAppUser(saml.getParent().getZaaid(), appid, iam2User.getZuid());
			if(!user){
				 LOGGER.log(Level.WARNING, "saml app is disabled for this user");
		         setValue("SAMLException", I18NUtil.getMessage("IAM.SAMLAPP.DISABLED.FOR.USER"));
		         return "error";
			}
			// The app's mode gives three outcomes: without IdP mode and without a sign-in URL →
			// error; without IdP mode but with a sign-in URL → redirect there; with IdP mode →
			// build an unsolicited response below.
			if(!saml.getIdpModeSupported() && !Util.isValid(saml.getSignInUrl()))
			{
				LOGGER.log(Level.WARNING, "either idp mode supported or signinurl is present");
				setValue("SAMLException", I18NUtil.getMessage("IAM.SAMLAPP.IDP.MODE.NOT.SUPPORTED"));
				return "error";
			}
			if(!saml.getIdpModeSupported() && Util.isValid(saml.getSignInUrl()))
			{
				setValue("red_url", saml.getSignInUrl());
				return "success";
			}
			String relayState =  request.getParameter("RelayState");
			// Unlike the null check in handleForResponse, this fallback is decided by
			// Util.isValid.
			relayState = Util.isValid(relayState)?relayState:saml.getDefaultRelayState();
			String issuerDetail = Util.getServerUrl(request)+"/saml2/idp/"+appid;
			// No AuthnRequest exists here, so the request id is null, the ACS comes from
			// configuration and the SP's configured identifier takes the place of the request
			// issuer.
			String samlResp = SamlProviderUtil.getSignedSamlAssertionResponse(iam2User,saml,saml.getAcsUrl(),null,issuerDetail,saml.getIdentifier(),null);
			if(!Util.isValid(samlResp))
			{
				  LOGGER.log(Level.WARNING, "Exception while constructing SAMLresponse");
				  setValue("SAMLException", I18NUtil.getMessage("IAM.SAMLAPP.GENERAL.ERROR"));
				  return "error";
			}
			String base64EncodedSamlResponse = CodecUtil.BASE64_ENCODE(samlResp.getBytes());
			setValue("SAMLResponse", base64EncodedSamlResponse);
			setValue("RelayState", relayState);
			setValue("url", saml.getAcsUrl());
		return "success";
	}
	
	/**
	 * Writes directly to the response and returns nothing; when id is invalid or no app matches,
	 * nothing is written.
	 */
	public void getMetaData() throws Exception{
		//downloadMetaData
		CrossDomainUtil.setAccessControlHeaders(request, response);
		//samlMetaURL/<appid> for download
        String id = request.getParameter("id");
        User iam2User = IAMUtil.getCurrentUser();
        AccountsProto.Account.AppAccount.SAMLSpApp saml=null;
        if(Util.isValid(id)){
			saml = SamlProviderUtil.getSamlSpApp(iam2User.getZaid(), id);
        }
        if(saml!=null)
        {
        	// Unlike the handlers, these URLs come from the IAM URL rather than the request's
        	// server URL; login and metadata share one path.
        	String samlMetaURL =  Util.getIAMURL()+"/saml2/idp/"+id;
        	String samlLoginURL =  Util.getIAMURL()+"/saml2/idp/"+id;
        	String samlLogoutURL =  Util.getIAMURL()+"/samlSPNotify/"+id;
			RootElement rootEle = SamlMetaDataProvider.createMetaData(saml.getPublicKey(), samlMetaURL,samlLoginURL,samlLogoutURL);
			String xmlStr = SamlProviderUtil.convertDocToString(rootEle.getDocument().getDocumentElement(), false, true);
			String userAgent = IAMUtil.getUserAgent(request);
			// A trimmed app name such as "My App" becomes "my_app.xml"; a name that fails
			// IAMUtil.isValid gets the fixed fallback.
			String fileName  = IAMUtil.isValid(saml.getAppName())?saml.getAppName().trim():"zoho_metadata";
			fileName = fileName.replaceAll(" ", "_").toLowerCase()+".xml";
			// Firefox user agents get the filename* form and all others get filename; in both, the
			// URL-encoded name has '+' turned back into spaces.
			if(userAgent!=null && userAgent.indexOf("Gecko")!=-1 && userAgent.indexOf("Firefox")!=-1)
			{
				response.setHeader("Content-Disposition",  "attachment;filename*=\"" + Util.encode(fileName).replace("+", " ") + "\"");
			}
			else
			{
				response.setHeader("Content-Disposition",  "attachment;filename=\"" + Util.encode(fileName).replace("+", " ") + "\"");
			}
			response.setHeader("X-Download-Options","noopen");
			response.setContentType("application/xml");
			response.getOutputStream().write(xmlStr.getBytes());
        }
       
	}
	
}
