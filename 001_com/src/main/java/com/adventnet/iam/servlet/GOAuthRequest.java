/*
 * Hands both GET and POST to the /fsrequest handler with provider=GOOGLE and hideprompt=true added
 * to the dispatch path, so the target sees them as request parameters. init only wraps any failure
 * from super.init in a ServletException.
 */
package com.adventnet.iam.servlet;

import java.io.IOException;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GOAuthRequest extends HttpServlet
{

	private static final long serialVersionUID = -821028495100675756L;
	
	static final Logger LOGGER= Logger.getLogger(GOAuthRequest.class.getName());

	public GOAuthRequest()
	{
	
	}
	
	public void init(ServletConfig config) throws ServletException
	{
		try
		{
			super.init(config);                                     
		} // end of try
		catch(Exception e)
		{
			throw new ServletException("Exception while initializing UserServlet", e);
		} // end of catch
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
		request.getRequestDispatcher("/fsrequest?provider=GOOGLE&hideprompt=true").forward(request, response);
	}
	
	public void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
	    // POST reaches the same forward, so both methods behave the same.
	    doGet(request,response);
	}
}
