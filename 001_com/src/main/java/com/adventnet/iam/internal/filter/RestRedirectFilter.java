/*
 * Servlet filter that, while the admin.restoperation.redirect setting is true, answers each
 * request with an HTML page linking to the admin panel's REST section; otherwise the request
 * passes down the chain.
 */
package com.adventnet.iam.internal.filter;

import com.adventnet.iam.internal.Util;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.AccountsConfiguration;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RestRedirectFilter implements Filter
{
	private static final Logger LOGGER =Logger.getLogger(RestRedirectFilter.class.getName());
	public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException,ServletException
	{
		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) resp;
		
		
		// The setting defaults to "true", so a missing entry blocks the request, and any value
		// other than a case-insensitive "true" lets it through.
		if(Boolean.parseBoolean(AccountsConfiguration.getConfiguration("admin.restoperation.redirect", "true")))
		{
			String serverUrl = Util.getServerUrl(request) + "/admin#admin/rest_panel";
			try
			{
				PrintWriter out = response.getWriter();
				response.setContentType("text/html");
				// The URL comes from the request, so it is attribute-encoded before being placed
				// in the href.
				out.println("<html><body>" + "Please do RestViewer Operations in Admin Panel itself <br> Click <a href=\""+IAMEncoder.encodeHTMLAttribute(serverUrl)+"\">here</a> to go to Admin Panel" + "</body></html>");
			}
			catch (Exception e)
			{
				LOGGER.log(Level.INFO,"Encoding exception",e);
				// If writing the page fails, the client is redirected to the same admin URL
				// instead.
				response.sendRedirect(serverUrl);
			}
			// Returning here stops the request from reaching the rest of the chain.
			return;
		}
		
		chain.doFilter(request, response);
	}


}
