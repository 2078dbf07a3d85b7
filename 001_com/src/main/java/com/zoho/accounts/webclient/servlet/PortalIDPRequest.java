/*
 * Starts a portal federated login for GET and POST alike. It builds a ClientOpenIDConsumer with
 * the flag false, where PortalIDPCallBack passes true, and lets handleRequest drive the response.
 * Any exception is logged as severe and redirected to the client error page, including a null
 * pointer exception when getInstance returns null.
 */
package com.zoho.accounts.webclient.servlet;

import com.zoho.accounts.actions.client.ClientOpenIDConsumer;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PortalIDPRequest extends HttpServlet
	{
	private static final long serialVersionUID = 1L;
	public static final Logger LOGGER = Logger.getLogger(PortalIDPRequest.class.getName());

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
		{
		doPost(request, response);
		}
	
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException
		{
		try
			{
			ClientOpenIDConsumer clientcons = ClientOpenIDConsumer.getInstance(request, response, false);
			clientcons.handleRequest();

			return;
			}
		catch(Exception e)
			{
			LOGGER.log(Level.SEVERE, "Exception in portal IDP request", e);
			response.sendRedirect("/accounts/clienterror");
			return;
			}
		}
	}
