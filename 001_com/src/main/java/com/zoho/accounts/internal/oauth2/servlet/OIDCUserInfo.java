/*
 * Returns OIDC user claims for the bearer of an OAuth token. The token is first validated against
 * the IAM service for read access to the profile scope, which also loads its scopes and org info.
 * Each scope that maps to an internal OIDC scope is then fed to one JWT creator, which adds user
 * and client claims. The creator's payload becomes the JSON response.
 */
package com.zoho.accounts.internal.oauth2.servlet;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.OAuthTokenForService;
import com.adventnet.iam.OAuthTokenManager;
import com.adventnet.iam.api.internal.OIDCJWTCreator;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.resource.ResourceException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class OIDCUserInfo extends HttpServlet
{
    private static final long  serialVersionUID = -6722964485908050218L;

    /**
     * Validation must come first, because setOAuthScopeAndOrgInfo fills in the scope names that
     * the loop below reads.
     */
    protected void doPost(HttpServletRequest req, HttpServletResponse resp)  throws ServletException, IOException
    {
        OAuthToken oauth = AccountsUtil.getCurrentOAuthToken();

        JSONObject jsonresp;
        
        try
        {
            List<String> scope = new ArrayList<>();
            scope.add("profile");
            
            // Asks for READ on the profile scope and passes the caller's address and User-Agent
            // header along with the token.
            OAuthTokenForService tokenForService = Util.oauthAPI.validateOAuthTokenForService(oauth.getClientZID(),
                                                                                             oauth.getAuthToken(),
                                                                                             Util.getIAMServiceName(),
                                                                                             scope, null, OAuthTokenManager.OAuthScopeOperation.READ,
                                                                                             req.getRemoteAddr(),req.getHeader("User-Agent") );
            oauth.setOAuthScopeAndOrgInfo(tokenForService);
        
            OIDCJWTCreator jwtCreator = null;
            
            // Each scope name that maps to an internal OIDC scope goes to the same lazily created
            // creator, so a token without any OIDC scope leaves it null.
            for(String scopeName : oauth.getScopeNames())
            {
                AccountsInternalConst.OAuthConstants.OAuthInternalScope sc = AccountsInternalConst.OAuthConstants.OAuthInternalScope.getInternalscope(scopeName);
    
                if(sc != null && sc.isOIDCScope())
                {
                    if(jwtCreator == null)
                    {
                        jwtCreator = new OIDCJWTCreator();
                    }
                    jwtCreator.setOIDCRelatedInfo(sc);
                }
            }
    
            // A token with no OIDC scope is rejected with OA106, which ends in the 401 branch.
            if(jwtCreator == null)
            {
                throw new IAMException(IAMException.IAMErrorCode.OA106);
            }
            else
            {
                // Add client details and resource owner details.
               
                OAuthResourceProto.OAuthAppGroup.OAuthClient clientObj = OAuth2Util.getClientfromClientZID(oauth.getClientZID());
                // User claims come from the current user, and client claims from that user plus
                // the client found by the token's client zid. The JSON payload itself, not an
                // encoded token, becomes the response.
                jwtCreator.setUserBasedCliams(IAMUtil.getCurrentUser());
                jwtCreator.setClientBasedClaims(IAMUtil.getCurrentUser(), clientObj);

                jsonresp = new JSONObject(jwtCreator.getPayLoad());
            }
        }
        catch(IAMException e)
        {
            // Every IAMException, whether from validation or from the scope check, gives 401 with
            // the fixed cause INVALID_OAUTHSCOPE. This clause must stay before ResourceException,
            // of which IAMException is a subtype.
            resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            jsonresp = new JSONObject();
            jsonresp.put("response", "error"); // No I18N
            jsonresp.put("cause", "INVALID_OAUTHSCOPE");
        }
        catch(ResourceException e)
        {
            // Other resource failures give 500 with the exception's error message as the cause.
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            jsonresp = new JSONObject();
            jsonresp.put("response", "error"); // No I18N
            jsonresp.put("cause", e.getErrorMessage());
        }

        resp.setContentType("application/json");
        resp.getWriter().write(jsonresp.toString());
    }

}
