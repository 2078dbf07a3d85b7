/*
 * Lets request paths that match the "exclude" init parameter bypass Struts, passing them straight
 * to the next filter; all other paths go through Struts processing.
 */
package com.zoho.accounts.filter.internal;

import com.adventnet.iam.IAMUtil;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.dispatcher.filter.StrutsPrepareAndExecuteFilter;

/**
 * StructsFilter - To skip list of excluded pages while proessing struts
 */
public class StructsFilter extends StrutsPrepareAndExecuteFilter 
{
	/**
	 * Filled in by init, which must run before doFilter.
	 */
	private String exclude = "";
	
    @Override
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain fc) throws IOException, ServletException
	{
        HttpServletRequest request = (HttpServletRequest) req;
        String context   = request.getContextPath();
        String furi = request.getRequestURI();
        // e.g. URI "/app/static/x.js" with context "/app" gives "/static/x.js", the value matched
        // against exclude.
        String uri = furi.substring(context.length());
        
        if(IAMUtil.isMatches(exclude, uri))
        {
        	fc.doFilter(req,res);
        	return;
        }
        super.doFilter(req,res,fc);
	}
	
	@Override
	public void init(FilterConfig filterConfig) throws ServletException
	{
		super.init(filterConfig);
		// Read after super.init; it becomes null if the init parameter is not configured.
		this.exclude = filterConfig.getInitParameter("exclude");
	}
}
