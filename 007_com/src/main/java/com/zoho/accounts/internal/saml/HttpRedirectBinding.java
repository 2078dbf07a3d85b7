/*
 * Builds and checks SAML messages for the HTTP-Redirect binding, where the message, RelayState and
 * optional signature all travel in the URL query. Outgoing login requests, logout requests and
 * logout responses all go through appendQueryParam. It encodes the XML and adds RelayState, signs
 * the query string when the configuration is an advanced one with signing enabled, and then adds
 * custom parameters. validateLogoutRequest checks the other direction: it rebuilds the signed
 * query string from the raw, still-encoded parameter values and verifies it with the configured
 * certificate. Request, configuration, user, login id and digest come from SAMLBinding.
 */
package com.zoho.accounts.internal.saml;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.RequestParameter;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.saml.SAMLEngine;
import com.zoho.accounts.AccountsProto;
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

public class HttpRedirectBinding extends SAMLBinding {

    public HttpRedirectBinding(HttpServletRequest request, AccountsProto.Account.AuthDomain.Saml saml, User user, String loginId)
    {
        super(request, saml, user, loginId);
    }

    public HttpRedirectBinding(HttpServletRequest request, AccountsProto.Account.AuthDomain.Saml saml, User user, String loginId, String digest)
    {
        super(request, saml, user, loginId, digest);
    }

    @Override
    public JSONObject generateLoginRequest(boolean isRelogin) throws Exception
    {
        // Unlike the POST binding, the XML is never signed as a document here; any signature is
        // computed over the query string in appendQueryParam.
        String samlRequest = SAMLEngine.getSAMLAuthRequest(getSaml(), isRelogin);
        JSONObject json = new JSONObject();
        String redirectURL = getSaml().getSamlLoginUrl();
        String relayStateUrl = SAMLEngine.getRelayState(getRequest(), isRelogin, getDigest());
        json.put("domain", IAMUtil.getDomain(redirectURL));
        json.put("method", SAMLBinding.SAMLBindingImpl.HTTP_REDIRECT.getValue());
        json.put("redirect_uri", appendQueryParam(samlRequest, redirectURL, relayStateUrl, RequestParameter.RequestType.LOGIN_REQUEST, "SAMLRequest"));
        json.put("display_name", getSaml().hasDisplayName()? getSaml().getDisplayName() : "SAML");
        json.put("auth_domain", getSaml().getParent().getDomainName());
        return json;
    }

    @Override
    public Map<String, Object> generateLogoutRequest(String ZUID, String sessionId, String serviceurl) throws Exception
    {
        String logoutXML = SAMLEngine.getSAMLLogoutRequest(ZUID, getSaml(), getLoginId(), sessionId);
        String relayStateUrl = IAMUtil.BASE64_ENCODE(serviceurl.getBytes());
        // Unlike the POST binding, this map is built by hand with the finished URL and the binding
        // marker, not by converToTemplateMap.
        Map<String, Object> tplMap = new HashMap<>();
        tplMap.put("LOGOUT_URL", appendQueryParam(logoutXML, getSaml().getSamlLogoutUrl(), relayStateUrl, RequestParameter.RequestType.LOGOUT_REQUEST, "SAMLRequest"));
        tplMap.put("SAML_BINDING", SAMLBinding.SAMLBindingImpl.HTTP_REDIRECT);
        return tplMap;
    }

    @Override
    public Map<String, Object> generateLogoutResponse(String requestId, String status) throws Exception
    {
        String logoutXML = SAMLEngine.getSAMLLogutResponse(getSaml(), requestId, status);
        Map<String, Object> tplMap = new HashMap<>();
        // The RelayState from the incoming request is passed back; when it is null,
        // appendQueryParam leaves the parameter out.
        tplMap.put("LOGOUT_URL", appendQueryParam(logoutXML, getSaml().getSamlLogoutUrl(), getRequest().getParameter("RelayState"), RequestParameter.RequestType.LOGOUT_REQUEST, "SAMLResponse"));
        tplMap.put("SAML_BINDING", SAMLBinding.SAMLBindingImpl.HTTP_REDIRECT);
        return tplMap;
    }

    @Override
    public boolean validateLogoutRequest() throws Exception
    {
        String signature = getRequest().getParameter("Signature");
        // A logout request without both Signature and SigAlg is rejected by returning false, not
        // by throwing.
        if (signature == null) {
            return false;
        }
        {
            String sigAlg = getRequest().getParameter("SigAlg");
            if (sigAlg == null) {
                return false;
            }
            X509Certificate certificate = SamlSignatureUtil.getCertificate(getSaml().getPublicKey());
            // The signed bytes must be rebuilt in the fixed order SAMLRequest, RelayState (only if
            // present), SigAlg, from the raw encoded values. For example
            // "SAMLRequest=abc%2B&SigAlg=..." must stay "%2B", because re-encoding a decoded value
            // may not give back what the sender signed.
            StringBuilder params = new StringBuilder("SAMLRequest=");
            params.append(getParameterFromQueryString(getRequest(), "SAMLRequest"));
            // Whether RelayState is present is checked with the decoded getParameter, but the
            // value itself is taken from the raw query string.
            if (getRequest().getParameter("RelayState") != null) {
                params.append("&RelayState=");
                params.append(getParameterFromQueryString(getRequest(), "RelayState"));
            }
            params.append("&SigAlg=");
            params.append(getParameterFromQueryString(getRequest(), "SigAlg"));
            // Any SigAlg URI not listed in getSignaruteAlgorithm falls back to SHA1withRSA through
            // its default case.
            Signature signInstance = Signature.getInstance(getSignaruteAlgorithm(sigAlg));
            signInstance.initVerify(certificate.getPublicKey());
            signInstance.update(params.toString().getBytes());
            // The signature is trimmed of surrounding whitespace before base64 decoding.
            byte[] sigToVerify = CodecUtil.BASE64_DECODE(signature.trim());
            return signInstance.verify(sigToVerify);
        }
    }

    /**
     * Returns the target URL with the encoded message added. For base "/sso" and RelayState "r"
     * the result is "/sso?SAMLRequest=<enc>&RelayState=r", followed by "&SigAlg=...&Signature=..."
     * when signing and "&<custom>" when custom parameters exist.
     */
    private String appendQueryParam(String xmlRequest, String redirectURL, String relayState, RequestParameter.RequestType requestType, String samlReqOrRes) throws Exception
    {
        // The message is encoded by SAMLEngine.encodeSAMLRequest with true and then URL-encoded so
        // it can sit in the query.
        xmlRequest = Util.encode(SAMLEngine.encodeSAMLRequest(xmlRequest, true));

        StringBuilder redirectUrl = new StringBuilder(redirectURL);
        redirectUrl.append(redirectUrl.indexOf("?") == -1 ? "?" : "&");
        StringBuilder params = new StringBuilder(samlReqOrRes);
        params.append("=").append(xmlRequest);
        if (relayState != null) {
            params.append("&RelayState=").append(Util.encode(relayState));
        }

        // Outgoing redirect messages are signed only for an advanced configuration with signing
        // enabled, a narrower rule than the POST binding's logout signing.
        if (getSaml().getIsNewSamlConfig() == SAMLConstants.SAMLConfigType.WITH_ADVANCE_CONFIG.getValue() && getSaml().getIsSignatureEnabled()) {
            // The SigAlg value is URL-encoded before signing because the signature covers the
            // encoded query string, the same form validateLogoutRequest rebuilds.
            params.append("&SigAlg=").append(Util.encode("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256"));
            PrivateKey privateKey = SamlSignatureUtil.getPrivateKey(getSaml().getSpPrivateKey());
            Signature signature = Signature.getInstance(SAMLConstants.Signature.SHA256withRSA.name());
            signature.initSign(privateKey);
            // The signature covers exactly the message, RelayState and SigAlg built so far, not
            // the base URL or the custom parameters added afterwards.
            signature.update(params.toString().getBytes());

            // The raw signature bytes are base64-encoded and then URL-encoded to fit in the query.
            redirectUrl.append(params).append("&Signature=").append(Util.encode(CodecUtil.BASE64_ENCODE(signature.sign())));
        } else {
            redirectUrl.append(params);
        }

        StringBuilder customParam = SAMLEngine.getCustomParams(getSaml(), requestType, getUser(), getLoginId());
        if (customParam != null) {
            // Always joined with "&", because a "?" or "&" already follows the base URL and the
            // message parameter is never empty.
            redirectUrl.append("&").append(customParam);
        }

        return redirectUrl.toString();
    }

    // Returns the raw (still URL-encoded) value, since the signature covers the encoded query string
    private static String getParameterFromQueryString(HttpServletRequest request, String name)
    {
        // Pattern.quote keeps the name literal and "[^&]+" stops at the next parameter. The first
        // match wins, and an empty value such as "RelayState=&" does not match, so null is
        // returned.
        Matcher matcher = Pattern.compile(Pattern.quote(name) + "=([^&]+)").matcher(request.getQueryString());
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }

    /**
     * Maps a SigAlg URI to a Java Signature algorithm name. For example, the rsa-sha256 URI gives
     * "SHA256withRSA", and the rsa-sha1 URI or any unknown URI gives "SHA1withRSA".
     */
    private static String getSignaruteAlgorithm(String sigAlg)
    {
        switch (sigAlg) {
            case "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256":
                return SAMLConstants.Signature.SHA256withRSA.name();
            case "http://www.w3.org/2001/04/xmldsig-more#rsa-sha384":
                return SAMLConstants.Signature.SHA384withRSA.name();
            case "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512":
                return SAMLConstants.Signature.SHA512withRSA.name();
            case "http://www.w3.org/2000/09/xmldsig#dsa-sha1":
                return SAMLConstants.Signature.SHA1withDSA.name();
            case "http://www.w3.org/2000/09/xmldsig#rsa-sha1":
            default:
                return SAMLConstants.Signature.SHA1withRSA.name();
        }
    }
}
