/*
 * Answers a portal identity-provider request with a JSON body instead of a redirect. A
 * ClientOpenIDConsumer built from the request and response computes the target URL. That URL is
 * returned under the key redirect_url so the caller can navigate to it itself.
 */
package com.zoho.accounts.webclient.servlet;

import com.zoho.accounts.actions.client.ClientOpenIDConsumer;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class PortalIDPReauthRequest extends HttpServlet
{
	private static final long serialVersionUID = -8401008765489109939L;
	public static final Logger LOGGER = Logger.getLogger(PortalIDPReauthRequest.class.getName());
	
	/**
	 * GET and POST follow the same path, so either method produces the same JSON reply.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		doPost(request, response);
	}
	
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		try
		{
			ClientOpenIDConsumer clientcons = ClientOpenIDConsumer.getInstance(request, response, false);
			String redirectUrl = clientcons.handleRequest();
			JSONObject responseJson = new JSONObject();
			responseJson.put("redirect_url", redirectUrl);
			response.getWriter().print(responseJson.toString());
		}
		catch (Exception e)
		{
			// Any exception from building the consumer, computing the URL or writing the body ends
			// here, and the client gets a redirect to the error page in place of JSON.
			LOGGER.log(Level.SEVERE, "Exception in portal IDP request", e);
			response.sendRedirect("/accounts/clienterror");
		}
	}
}
