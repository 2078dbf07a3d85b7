/*
 * Sends the browser straight to the URL that a ClientOpenIDConsumer computes for the current
 * request, unlike the JSON-returning reauth servlet, which hands that URL back in the body.
 */
package com.zoho.accounts.webclient.servlet;

import com.zoho.accounts.actions.client.ClientOpenIDConsumer;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This Servlet builds the request to the Identity provider and redirects the user to it.
 */
public class PortalIDPRequest extends HttpServlet{

	private static final long serialVersionUID = 1L;
	public static final Logger LOGGER = Logger.getLogger(PortalIDPRequest.class.getName());
	
	/**
	 * GET is routed to doPost so both methods redirect the same way.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		doPost(request, response);
	}
	
    public void doPost(HttpServletRequest request, HttpServletResponse response ) throws IOException
    {
    	try
    	{
    		ClientOpenIDConsumer clientcons = ClientOpenIDConsumer.getInstance(request, response, false);
			String redirectUrl = clientcons.handleRequest();
			// The URL from handleRequest becomes this redirect's target. Any exception from
			// getInstance, handleRequest or this call is logged at SEVERE and replaced by a
			// redirect to the fixed client error path.
			response.sendRedirect(redirectUrl);
    	}
    	catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception in portal IDP request", e);
			response.sendRedirect("/accounts/clienterror");
		}
	}
}
