/*
 * Builds SAML messages for the HTTP-POST binding, where the XML travels base64-encoded as a form
 * field instead of in the URL. generateLoginRequest returns a JSON description (target URL,
 * method, SAMLRequest, RelayState, names) for the caller to turn into a posted form. The two
 * logout builders return a template map from SAMLEngine.converToTemplateMap. Configuration,
 * request, user, login id and digest come from the SAMLBinding base class through its getters.
 * Custom parameters from SAMLEngine.getCustomParams are added to the target URL of each outgoing
 * message.
 */
package com.zoho.accounts.internal.saml;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.RequestParameter;
import com.adventnet.iam.User;
import com.adventnet.iam.saml.SAMLEngine;
import com.zoho.accounts.AccountsProto;
import com.zoho.resource.CodecUtil;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class HttpPostBinding extends SAMLBinding {

    public HttpPostBinding(HttpServletRequest request, AccountsProto.Account.AuthDomain.Saml saml, User user, String loginId)
    {
        super(request, saml, user, loginId);
    }

    public HttpPostBinding(HttpServletRequest request, AccountsProto.Account.AuthDomain.Saml saml, User user, String loginId, String digest)
    {
        super(request, saml, user, loginId, digest);
    }

    @Override
    public JSONObject generateLoginRequest(boolean isRelogin) throws Exception
    {
        String samlRequest = SAMLEngine.getSAMLAuthRequest(getSaml(), isRelogin);
        // The login request is signed only when signing is enabled on the configuration. Signing
        // happens on the XML before encoding, so the signature travels inside the document.
        if (getSaml().getIsSignatureEnabled()) {
            samlRequest = SAMLEngine.getSignedXML(getSaml(), samlRequest, "samlp:AuthnRequest");
        }
        // getBytes() uses the platform default charset; unlike the redirect binding, the XML goes
        // straight to base64 with no URL encoding.
        samlRequest = IAMUtil.BASE64_ENCODE(samlRequest.getBytes());
        String redirectUrl = getSaml().getSamlLoginUrl();
        String relayStateUrl = SAMLEngine.getRelayState(getRequest(), isRelogin, getDigest());
        StringBuilder params = SAMLEngine.getCustomParams(getSaml(), RequestParameter.RequestType.LOGIN_REQUEST, getUser(), getLoginId());
        if (params != null) {
            StringBuilder builder = new StringBuilder(redirectUrl);
            // Picks the separator by whether the login URL already has a query: "/sso" becomes
            // "/sso?x=1" and "/sso?a=b" becomes "/sso?a=b&x=1".
            builder.append(builder.indexOf("?") == -1 ? "?" : "&").append(params);
            redirectUrl = builder.toString();
        }
        JSONObject json = new JSONObject();
        // The domain comes from the configured login URL before custom parameters are added.
        json.put("domain", IAMUtil.getDomain(getSaml().getSamlLoginUrl()));
        json.put("method", SAMLBinding.SAMLBindingImpl.HTTP_POST.getValue());
        json.put("redirect_uri", redirectUrl);
        json.put("SAMLRequest", samlRequest);
        json.put("RelayState", relayStateUrl);
        // Falls back to the label "SAML" when no display name is configured.
        json.put("display_name", getSaml().hasDisplayName()? getSaml().getDisplayName() : "SAML");
        json.put("auth_domain", getSaml().getParent().getDomainName());
        return json;
    }

    @Override
    public Map<String, Object> generateLogoutRequest(String ZUID, String sessionId, String serviceurl) throws Exception
    {
        String logoutXML = SAMLEngine.getSAMLLogoutRequest(ZUID, getSaml(), getLoginId(), sessionId);
        // Signing is skipped only for an advanced configuration with signing turned off. Every
        // other configuration type is always signed, whatever its signature flag says.
        if (getSaml().getIsNewSamlConfig() != SAMLConstants.SAMLConfigType.WITH_ADVANCE_CONFIG.getValue() || getSaml().getIsSignatureEnabled()) {
            logoutXML = SAMLEngine.getSignedXML(getSaml(), logoutXML, "samlp:LogoutRequest");
        }
        String logoutURL = getSaml().getSamlLogoutUrl();
        // RelayState is the base64 of the serviceurl argument, encoded with the platform default
        // charset.
        String relayStateUrl = IAMUtil.BASE64_ENCODE(serviceurl.getBytes());
        StringBuilder params = SAMLEngine.getCustomParams(getSaml(), RequestParameter.RequestType.LOGOUT_REQUEST, getUser(), getLoginId());
        if (params != null) {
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
        if (getSaml().getIsNewSamlConfig() != SAMLConstants.SAMLConfigType.WITH_ADVANCE_CONFIG.getValue() || getSaml().getIsSignatureEnabled()) {
            logoutResponse = SAMLEngine.getSignedXML(getSaml(), logoutResponse, "samlp:LogoutResponse");
        }
        String logoutURL = getSaml().getSamlLogoutUrl();
        // Custom parameters are requested with the LOGOUT_REQUEST type even though this builds a
        // logout response.
        StringBuilder params = SAMLEngine.getCustomParams(getSaml(), RequestParameter.RequestType.LOGOUT_REQUEST, getUser(), getLoginId());
        if (params != null) {
            StringBuilder builder = new StringBuilder(logoutURL);
            builder.append(builder.indexOf("?") == -1 ? "?" : "&").append(params);
            logoutURL = builder.toString();
        }
        // The RelayState from the incoming request is echoed back unchanged and may be null.
        return SAMLEngine.converToTemplateMap(logoutURL, "SAMLResponse", logoutResponse, getRequest().getParameter("RelayState"));
    }

    @Override
    public boolean validateLogoutRequest() throws Exception
    {
        String samlRequest = getRequest().getParameter("SAMLRequest");
        // The posted SAMLRequest is base64-decoded and inflated before it is parsed and checked
        // against the key from this configuration.
        String xmlRequest = SAMLEngine.inflate(CodecUtil.BASE64_DECODE(samlRequest));
        return SAMLEngine.verifyLogoutRequest(SAMLEngine.getAsDocument(xmlRequest), SAMLEngine.getKey(getSaml()));
    }
}
