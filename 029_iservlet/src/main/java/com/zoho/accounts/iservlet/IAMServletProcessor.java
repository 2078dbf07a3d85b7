/*
 * Looks up a servlet for the request through the loader's mappings and, when one matches, lets it
 * serve the request.
 */
package com.zoho.accounts.iservlet;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class IAMServletProcessor {
	private static final Logger LOGGER = Logger.getLogger(IAMServletProcessor.class.getName());
	public static boolean process(ServletRequest request, ServletResponse response) throws ServletException, IOException {
		Servlet servlet = IAMServletLoader.getServlet(request);
		if(servlet != null){
			LOGGER.log(Level.FINE, "Servlet Used : {0}", new Object[]{servlet.getClass()});
			servlet.service(request, response);
			// True tells the caller the response is handled; false means no mapping matched.
			return true;
		}
		LOGGER.log(Level.FINE, "Servlet is null so will continue web XML.");
		return false;
	}

	
}
