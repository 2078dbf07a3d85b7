package com.zoho.accounts.internal.oauth2.servlet;

import com.adventnet.iam.JWPublicKey;
import com.adventnet.iam.internal.filter.OIDCFilter;
import com.zoho.accounts.internal.oauth2.JWKeysRegistry;
import com.zoho.accounts.internal.oauth2.OAuth2Util;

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
	
    public OIDCKeys()
    {
        super();
    }
    
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        String appAccountId = OIDCFilter.getAppAccountId();
        String groupId = OAuth2Util.OAuthAppGroup.OAUTH_SPACE.getOAuthAppGroupID();
        if(appAccountId != null)
        {
            String uri = req.getRequestURI().substring(req.getContextPath().length());
            String[] uriSplit = uri.split("/");
            groupId = uriSplit[2];
            
            if(!OAuth2Util.checkOIDCEnabled(appAccountId)) 
            {
                resp.setStatus(404);
                return;
            }
        }
    	
    	Map<String, JWPublicKey> publicKeys = JWKeysRegistry.getInstance(groupId, false).getAllPublicKeys();
    	JSONObject output = new JSONObject();
    	JSONArray jarr = new JSONArray();
        if(publicKeys == null) 
        {
            resp.setStatus(404);
            return;
        }
    	for(JWPublicKey pubKey : publicKeys.values())
    	{
    		jarr.put(pubKey.getAsJSON());
    	}
    	output.put("keys", jarr);
    	resp.setContentType("application/json;charset=utf-8");
    	resp.getOutputStream().print(output.toString());
    }

}
