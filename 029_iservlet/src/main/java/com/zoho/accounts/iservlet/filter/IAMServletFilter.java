/*
 * Filter that loads the servlet mappings once at init. For each request, it lets a mapped servlet
 * answer or else passes the request down the filter chain.
 */
package com.zoho.accounts.iservlet.filter;

import com.zoho.accounts.iservlet.IAMServletLoader;
import com.zoho.accounts.iservlet.IAMServletProcessor;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class IAMServletFilter implements Filter {

	@Override
	public void destroy() {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		// A handled request never reaches later filters or the servlets declared in the web
		// descriptor.
		if(IAMServletProcessor.process(request,response)){
			return;
		}
		chain.doFilter(request, response);
	}

	@Override
	public void init(FilterConfig conf) throws ServletException {
		String contextPath = conf.getServletContext().getContextPath();
		String webInfPath = conf.getServletContext().getRealPath("/WEB-INF");
		// The loader joins this directory and the file name by plain concatenation; e.g.
		// "/srv/app/WEB-INF" becomes "/srv/app/WEB-INF/".
		if(!webInfPath.endsWith(File.separator)){
			webInfPath += File.separator;
		}
		// Names the root YAML file relative to WEB-INF; it must be set because the loader trims
		// it.
		String filePath = conf.getInitParameter("config-file");
		IAMServletLoader.loadServlet(contextPath,webInfPath,filePath);
		Logger.getLogger(IAMServletFilter.class.getName()).log(Level.INFO, "IAMServletFilter Inited");
	}

}
