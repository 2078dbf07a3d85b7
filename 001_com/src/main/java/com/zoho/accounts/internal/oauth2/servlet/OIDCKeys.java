/*
 * Serves the JSON Web Key Set for an issuer: the public keys registered under the issuer URL are
 * returned as {"keys": [...]}, or 404 with no body when none are found.
 */
package com.zoho.accounts.internal.oauth2.servlet;

import com.adventnet.iam.JWPublicKey;
import com.adventnet.iam.internal.filter.OIDCFilter;
import com.zoho.accounts.internal.oauth2.JWKKeys;
import com.zoho.accounts.internal.util.OIDCConstants;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class OIDCKeys extends HttpServlet
{
    private static final long serialVersionUID = 1L;

    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        String appAccountId = OIDCFilter.getAppAccountId();
        String appAccountMeta = null;
        // With an app account in context, the third path segment becomes the account part of the
        // issuer URL. For /oidc/abc/keys, split gives ["", "oidc", "abc", "keys"], so index 2 is
        // "abc". Without an app account, null is passed.
        if(appAccountId != null)
        {
            String uri = req.getRequestURI();
            String[] uriSplit = uri.split("/");
            appAccountMeta = uriSplit[2];
        }

        Map<String, JWPublicKey> publicKeys = JWKKeys.getKey(OIDCConstants.DiscoveryEnum.issuer.getUrl(null, appAccountMeta));

        JSONObject output = new JSONObject();
        JSONArray jarr = new JSONArray();

        if(publicKeys == null)
        {
            resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return;
        }

        // Each key's own JSON form is added; the map keys are not used.
        for(JWPublicKey pubKey : publicKeys.values())
        {
            jarr.put(pubKey.getAsJSON());
        }

        output.put("keys", jarr);

        resp.setContentType("application/json;charset=utf-8");
        resp.getOutputStream().print(output.toString());
    }
}
