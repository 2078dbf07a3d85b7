/*
 * Builds the SAML messages for the HTTP-POST binding: login requests, logout requests and logout
 * responses. Each one starts as XML from SAMLEngine and is signed when the configuration calls for
 * it. It is then handed back with its target URL so the caller can post it as a form. Every method
 * reads the Saml configuration, user, login id and servlet request held by SAMLBinding. Any custom
 * parameters from SAMLEngine are appended to the target URL's query. An incoming logout request is
 * checked by decoding, inflating and verifying the posted SAMLRequest against the configured key.
 */
package com.zoho.accounts.internal.saml;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.saml.SAMLEngine;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml;
import com.zoho.resource.CodecUtil;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class HttpPostBinding extends SAMLBinding
{

	public HttpPostBinding(HttpServletRequest request, Saml saml, User user, String loginId)
	{
		super(request, saml, user, loginId);
	}

	@Override
	public JSONObject generateLoginRequest(boolean isRelogin) throws Exception
	{
		String samlRequest = SAMLEngine.getSAMLAuthRequest(getSaml(), isRelogin);
		// The login request is signed only when the signature flag is set. Signing happens before
		// Base64 encoding, so the embedded signature travels inside the encoded XML.
		if (getSaml().getIsSignatureEnabled())
		{
			samlRequest = SAMLEngine.getSignedXML(getSaml(), samlRequest, "samlp:AuthnRequest");
		}
		samlRequest = IAMUtil.BASE64_ENCODE(samlRequest.getBytes());
		String redirectUrl = getSaml().getSamlLoginUrl();
		String relayStateUrl = SAMLEngine.getRelayState(getRequest(), isRelogin);
		StringBuilder params = SAMLEngine.getCustomParams(getSaml(), SAMLConstants.SAMLRequestType.LOGIN_REQUEST, getUser(), getLoginId());
		if (params != null)
		{
			StringBuilder builder = new StringBuilder(redirectUrl);
			// Custom parameters join with ? when the URL has no query yet and with & otherwise, so
			// a URL that already carries a query keeps it intact.
			builder.append(builder.indexOf("?") == -1 ? "?" : "&").append(params);
			redirectUrl = builder.toString();
		}
		JSONObject json = new JSONObject();
		json.put("domain", IAMUtil.getDomain(getSaml().getSamlLoginUrl()));
		// The method value for HTTP_POST is 1. The Base64 request and the relay state are returned
		// as separate fields to post, not inside the URL.
		json.put("method", SAMLBindingImpl.HTTP_POST.getValue());
		json.put("redirect_uri", redirectUrl);
		json.put("SAMLRequest", samlRequest);
		json.put("RelayState", relayStateUrl);
		return json;
	}

	@Override
	public Map<String, Object> generateLogoutRequest(String ZUID, String sessionId, String serviceurl) throws Exception
	{
		String logoutXML = SAMLEngine.getSAMLLogoutRequest(ZUID, getSaml(), getLoginId(), sessionId);
		// Signing is skipped only for an advanced-type configuration with signing off. Every other
		// configuration signs the logout request, even when its signature flag is false.
		if (getSaml().getIsNewSamlConfig() == SAMLConstants.SAMLConfigType.WITH_ADVANCE_CONFIG.getValue() && !getSaml().getIsSignatureEnabled())
		{
		}
		else
		{
			logoutXML = SAMLEngine.getSignedXML(getSaml(), logoutXML, "samlp:LogoutRequest");
		}
		String logoutURL = getSaml().getSamlLogoutUrl();
		// The service URL travels as a Base64 RelayState so the return point survives the round
		// trip to the identity provider.
		String relayStateUrl = IAMUtil.BASE64_ENCODE(serviceurl.getBytes());
		StringBuilder params = SAMLEngine.getCustomParams(getSaml(), SAMLConstants.SAMLRequestType.LOGOUT_REQUEST, getUser(), getLoginId());
		if (params != null)
		{
			StringBuilder builder = new StringBuilder(logoutURL);
			builder.append(builder.indexOf("?") == -1 ? "?" : "&").append(params);
			logoutURL = builder.toString();
		}
		return SAMLEngine.converToTemplateMap(logoutURL, "SAMLRequest", logoutXML, relayStateUrl);

	}

	@Override
	public Map<String, Object> generateLogoutResponse(String requestId, String status) throws Exception
	{
		String logoutResponse = SAMLEngine.getSAMLLogutResponse(getSaml(), requestId, status);
		if (getSaml().getIsNewSamlConfig() == SAMLConstants.SAMLConfigType.WITH_ADVANCE_CONFIG.getValue() && !getSaml().getIsSignatureEnabled())
		{
		}
		else
		{
			logoutResponse = SAMLEngine.getSignedXML(getSaml(), logoutResponse, "samlp:LogoutResponse");
		}
		String logoutURL = getSaml().getSamlLogoutUrl();
		StringBuilder params = SAMLEngine.getCustomParams(getSaml(), SAMLConstants.SAMLRequestType.LOGOUT_REQUEST, getUser(), getLoginId());
		if (params != null)
		{
			StringBuilder builder = new StringBuilder(logoutURL);
			builder.append(builder.indexOf("?") == -1 ? "?" : "&").append(params);
			logoutURL = builder.toString();
		}

		// The RelayState received with the incoming request is echoed back unchanged in the
		// response.
		return SAMLEngine.converToTemplateMap(logoutURL, "SAMLResponse", logoutResponse, getRequest().getParameter("RelayState"));
	}

	@Override
	public boolean validateLogoutRequest() throws Exception
	{
		String samlRequest = getRequest().getParameter("SAMLRequest");
		// The posted value is Base64-decoded and then inflated before it is parsed into a document
		// and verified with the key taken from the Saml configuration.
		String xmlRequest = SAMLEngine.inflate(CodecUtil.BASE64_DECODE(samlRequest));
		return SAMLEngine.verifyLogoutRequest(SAMLEngine.getAsDocument(xmlRequest), SAMLEngine.getKey(getSaml()));
	}

}
