/*
 * Builds and checks SAML messages for the HTTP-Redirect binding, where each message travels in the
 * query string of a URL rather than in a form. Login requests, logout requests and logout
 * responses all go through appendQueryParam. It encodes the XML and adds RelayState. For advanced
 * configurations with signing on, it also signs the query with the service provider's RSA key and
 * appends Signature. validateLogoutRequest does the reverse for an incoming logout request. It
 * rebuilds the signed query from the raw URL-encoded values and verifies it with the configured
 * certificate, using the algorithm that SigAlg names.
 */
package com.zoho.accounts.internal.saml;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.saml.SAMLEngine;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml;
import com.zoho.resource.CodecUtil;

import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class HttpRedirectBinding extends SAMLBinding
{

	public HttpRedirectBinding(HttpServletRequest request, Saml saml, User user, String loginId)
	{
		super(request, saml, user, loginId);
	}

	@Override
	public JSONObject generateLoginRequest(boolean isRelogin) throws Exception
	{
		String samlRequest = SAMLEngine.getSAMLAuthRequest(getSaml(), isRelogin);
		JSONObject json = new JSONObject();
		String redirectURL = getSaml().getSamlLoginUrl();
		String relayStateUrl = SAMLEngine.getRelayState(getRequest(), isRelogin);
		json.put("domain", IAMUtil.getDomain(redirectURL));
		json.put("method", SAMLBindingImpl.HTTP_REDIRECT.getValue());
		// The encoded message, the relay state and any signature are all packed into redirect_uri.
		// Unlike the POST binding, no separate SAMLRequest field is returned.
		json.put("redirect_uri", appendQueryParam(samlRequest, redirectURL, relayStateUrl, SAMLConstants.SAMLRequestType.LOGIN_REQUEST, "SAMLRequest"));
		return json;
	}

	@Override
	public Map<String, Object> generateLogoutRequest(String ZUID, String sessionId, String serviceurl) throws Exception
	{
		String logoutXML = SAMLEngine.getSAMLLogoutRequest(ZUID, getSaml(), getLoginId(), sessionId);
		String relayStateUrl = IAMUtil.BASE64_ENCODE(serviceurl.getBytes());

		Map<String, Object> tplMap = new HashMap<>();
		// LOGOUT_URL is the full target including the encoded message. SAML_BINDING holds the enum
		// constant itself, not its number.
		tplMap.put("LOGOUT_URL", appendQueryParam(logoutXML, getSaml().getSamlLogoutUrl(), relayStateUrl, SAMLConstants.SAMLRequestType.LOGOUT_REQUEST, "SAMLRequest"));
		tplMap.put("SAML_BINDING", SAMLBindingImpl.HTTP_REDIRECT);
		return tplMap;

	}

	@Override
	public Map<String, Object> generateLogoutResponse(String requestId, String status) throws Exception
	{
		String logoutXML = SAMLEngine.getSAMLLogutResponse(getSaml(), requestId, status);
		Map<String, Object> tplMap = new HashMap<>();
		// The incoming RelayState is passed through unchanged. When it is absent it is null, and
		// appendQueryParam leaves it out.
		tplMap.put("LOGOUT_URL", appendQueryParam(logoutXML, getSaml().getSamlLogoutUrl(), getRequest().getParameter("RelayState"), SAMLConstants.SAMLRequestType.LOGOUT_REQUEST, "SAMLResponse"));
		tplMap.put("SAML_BINDING", SAMLBindingImpl.HTTP_REDIRECT);
		return tplMap;

	}

	@Override
	public boolean validateLogoutRequest() throws Exception
	{
		String signarture = getRequest().getParameter("Signature");
		// Only a signed request can pass. With no Signature parameter, or with a Signature but no
		// SigAlg, the method returns false.
		if (signarture != null)
		{
			String sigAlg = getRequest().getParameter("SigAlg");
			if (sigAlg == null)
			{
				return false;
			}
			X509Certificate certificate = SamlSignatureUtil.getCertificate(getSaml().getPublicKey());
			// The signed content is rebuilt from the raw, still URL-encoded query values
			StringBuilder params = new StringBuilder("SAMLRequest=");
			params.append(getParameterFromQueryString(getRequest(), "SAMLRequest"));
			if (getRequest().getParameter("RelayState") != null)
			{
				params.append("&RelayState=");
				params.append(getParameterFromQueryString(getRequest(), "RelayState"));
			}
			// SigAlg always comes last, after SAMLRequest and the optional RelayState. If this
			// order differs from the order the sender signed in, the bytes differ and verify
			// returns false.
			params.append("&SigAlg=");
			params.append(getParameterFromQueryString(getRequest(), "SigAlg"));
			Signature signature = Signature.getInstance(getSignaruteAlgorithm(sigAlg));
			signature.initVerify(certificate.getPublicKey());
			signature.update(params.toString().getBytes());
			// The Signature value comes from the decoded parameter, not the raw query, and is
			// trimmed before Base64 decoding.
			byte[] sigToVerify = CodecUtil.BASE64_DECODE(signarture.trim());
			return signature.verify(sigToVerify);
		}
		return false;
	}

	private String appendQueryParam(String xmlRequest, String redirectURL, String relayState, SAMLConstants.SAMLRequestType requestType, String samlReqOrRes) throws Exception
	{
		// The XML goes through encodeSAMLRequest with true and is then URL-encoded, so the value
		// is already in its query form before anything is signed.
		xmlRequest = Util.encode(SAMLEngine.encodeSAMLRequest(xmlRequest, true));
		StringBuilder redirectUrl = new StringBuilder(redirectURL);
		redirectUrl.append(redirectUrl.indexOf("?") == -1 ? "?" : "&");
		StringBuilder params = new StringBuilder(samlReqOrRes);
		params.append("=").append(xmlRequest);
		if (relayState != null)
		{
			params.append("&RelayState=").append(Util.encode(relayState));
		}
		// The query is signed only for an advanced configuration with signing on. Any other
		// configuration gets an unsigned query.
		if ((getSaml().getIsNewSamlConfig() == SAMLConstants.SAMLConfigType.WITH_ADVANCE_CONFIG.getValue()) && getSaml().getIsSignatureEnabled())
		{
			params.append("&SigAlg=").append(Util.encode("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256"));
			PrivateKey privateKey = SamlSignatureUtil.getPrivateKey(getSaml().getSpPrivateKey());
			java.security.Signature signature = java.security.Signature.getInstance("SHA256withRSA");
			signature.initSign(privateKey);
			// The signature covers exactly the encoded string of the SAML parameter, RelayState
			// and SigAlg. The Signature parameter itself and the custom parameters appended
			// afterwards fall outside it.
			signature.update(params.toString().getBytes());
			redirectUrl.append(params).append("&Signature=").append(Util.encode(CodecUtil.BASE64_ENCODE(signature.sign())));
		}
		else
		{
			redirectUrl.append(params);
		}
		// Custom parameters always join with & here, because the query already holds the SAML
		// parameter by this point.
		StringBuilder customParam = SAMLEngine.getCustomParams(getSaml(), requestType, getUser(), getLoginId());
		if (customParam != null)
		{
			redirectUrl.append("&").append(customParam);
		}
		return redirectUrl.toString();
	}

	private static String getParameterFromQueryString(HttpServletRequest request, String name)
	{
		// Pattern.quote makes the name literal. The first name= match wins, and the value runs up
		// to the next & while still URL-encoded. For example, in SAMLRequest=abc%3D&RelayState=xyz
		// the name SAMLRequest yields abc%3D. A parameter with an empty value does not match and
		// yields null.
		Pattern pattern = Pattern.compile(Pattern.quote(name) + "=([^&]+)");
		Matcher matcher = pattern.matcher(request.getQueryString());
		if (matcher.find())
		{
			return matcher.group(1);
		}
		return null;
	}

	private static String getSignaruteAlgorithm(String sigAlg)
	{
		// Maps the SigAlg URI to a Java Signature algorithm name, taken from the name of the
		// matching SAMLConstants.Signature constant. Any URI not listed falls back to SHA1withRSA.
		switch (sigAlg)
		{
			case "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256":
				return SAMLConstants.Signature.SHA256withRSA.name();
			case "http://www.w3.org/2001/04/xmldsig-more#rsa-sha384":
				return SAMLConstants.Signature.SHA384withRSA.name();
			case "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512":
				return SAMLConstants.Signature.SHA512withRSA.name();
			case "http://www.w3.org/2000/09/xmldsig#dsa-sha1":
				return SAMLConstants.Signature.SHA1withDSA.name();
			case "http://www.w3.org/2000/09/xmldsig#rsa-sha1":
				return SAMLConstants.Signature.SHA1withRSA.name();
		}
		return SAMLConstants.Signature.SHA1withRSA.name();
	}
}
