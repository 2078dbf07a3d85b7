/*
 * Returns OIDC user info for the OAuth token on the current request, and handles GET and POST the
 * same way. The token is revalidated for this service with the profile scope, and its granted
 * scopes are loaded onto it. Each OIDC scope among them is registered on one JWT creator, whose
 * payload, with user and client claims added, becomes the JSON reply. A token with no OIDC scope,
 * or a failed validation, gives 401 with cause INVALID_OAUTHSCOPE; a storage error gives 500 with
 * its message.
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

public class OIDCUserInfo extends HttpServlet {
	private static final long serialVersionUID = -6722964485908050218L;

	public OIDCUserInfo()
    {
        super();
    }
	
	protected void process(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		OAuthToken oauth = AccountsUtil.getCurrentOAuthToken();
		JSONObject jsonresp;
		try {
			// Validation requires read access to the profile scope.
			List<String> scope = new ArrayList<String>();
			scope.add("profile");
			
			OAuthTokenForService tokenForService = Util.oauthAPI.validateOAuthTokenForServiceV1(oauth.getClientZID(), oauth.getAuthToken(), Util.getIAMServiceName(), scope, null, OAuthTokenManager.OAuthScopeOperation.READ, req.getRemoteAddr(), req.getHeader("User-Agent"), true);
			// Copies the validated scopes and org info onto the token so that getScopeNames below
			// reflects them.
			oauth.setOAuthScopeAndOrgInfo(tokenForService);
			OIDCJWTCreator jwtCreator = null;
			for(String scopeName :  oauth.getScopeNames())
    		{
    			AccountsInternalConst.OAuthConstants.OAuthInternalScope sc = AccountsInternalConst.OAuthConstants.OAuthInternalScope.getInternalscope(scopeName);
    			if(sc != null && sc.isOIDCScope())
    			{
    				// Created lazily, so it stays null when no granted scope is an OIDC scope.
    				if(jwtCreator == null)
    				{
    					jwtCreator = new OIDCJWTCreator();
    				}
    				jwtCreator.setOIDCRelatedInfo(sc);
    			}
    		}
			if(jwtCreator == null)
			{
				// Caught below and answered with 401.
				throw new IAMException(IAMException.IAMErrorCode.OA106);
			}
			OAuthResourceProto.OAuthAppGroup.OAuthClient clientObj = OAuth2Util.getClientfromClientZID(oauth.getClientZID());
			jwtCreator.setUserBasedCliams(IAMUtil.getCurrentUser(), oauth.getAuthToken());
			jwtCreator.setClientBasedClaims(IAMUtil.getCurrentUser(), clientObj);
			jsonresp = new JSONObject(jwtCreator.getPayLoad());
		}
		catch (IAMException e) {
			resp.setStatus(401);
			jsonresp = new JSONObject();
			jsonresp.put("response", "error");
			jsonresp.put("cause", "INVALID_OAUTHSCOPE");
		}
		catch (ResourceException e) {
			resp.setStatus(500);
			jsonresp = new JSONObject();
			jsonresp.put("response", "error");
			jsonresp.put("cause", e.getErrorMessage());
		}
		resp.setContentType("application/json");
		resp.getWriter().write(jsonresp.toString());
	}
    
	@Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
		// GET and POST share one handler, so clients may use either.
		process(req, resp);
    }
	
	@Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
		process(req, resp);
    }
}
