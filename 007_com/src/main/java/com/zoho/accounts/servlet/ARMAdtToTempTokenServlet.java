/*
 * Answers a GET with a JSON object holding the parent token and creation time of a token-pair auth
 * token, looked up by the tptoken, zaid and zuid parameters. It answers with an empty object when
 * the token is not a token-pair token or when the lookup returns null.
 */
package com.zoho.accounts.servlet;

import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.resource.util.RESTConstants;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class ARMAdtToTempTokenServlet extends HttpServlet{
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(ARMAdtToTempTokenServlet.class.getName());
	
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		try {
			String tpToken = request.getParameter("tptoken");
			String zaid = request.getParameter("zaid");
			String zuid = request.getParameter("zuid");
			JSONObject json = new JSONObject();
			if(AccountsUtil.isTokenPairAPI(tpToken))
			{
			    Accounts.TokenPairAuthTokenURI uri = Accounts.getTokenPairAuthTokenURI(zaid, zuid,"_@DOUBLE_SLASH@",tpToken);
			    // The slave-fetch header is added unless the configuration value is set to
			    // something other than true, and the value defaults to true.
			    if(AccountsConfiguration.getConfiguration("temptoken.to.adt.enable.slavefetch", "true").equalsIgnoreCase("true")) {
			        uri.addHeader(RESTConstants.HTTPHeader.SLAVE_FETCH.getName(), "true");
			    }
			    AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken tokenPairAuthToken=uri.GET();
                if(tokenPairAuthToken != null)
                {
                    json.put("ticket", tokenPairAuthToken.getParent().getToken());
                    json.put("time", tokenPairAuthToken.getCreatedTime());
                }
			}
			
			response.getWriter().write(json.toString());
		}catch(Exception e)
		{
			// Any failure is only logged, so the client gets no JSON written rather than an error.
			LOGGER.log(Level.SEVERE, "Exception in ARMAdtToTempTokenServlet", e);
		}
	}
	
	
}
