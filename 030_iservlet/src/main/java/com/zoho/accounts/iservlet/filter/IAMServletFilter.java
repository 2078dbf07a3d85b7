/*
 * A servlet filter that builds the servlet mapping once at init, from the file named by the
 * config-file init parameter. On each request it calls IAMServletProcessor.process.
 */
package com.zoho.accounts.iservlet.filter;

import com.zoho.accounts.iservlet.IAMServletLoader;
import com.zoho.accounts.iservlet.IAMServletProcessor;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class IAMServletFilter implements Filter{
    
    @Override
    public void destroy() {
        
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        // A true result ends the request here, and the rest of the chain is skipped.
        if(IAMServletProcessor.process(request, response)) {
            return;
        }
        chain.doFilter(request, response);
    }

    @Override
    public void init(FilterConfig conf) throws ServletException {
        String filePath = conf.getInitParameter("config-file");
        // Loading failures surface as RuntimeException, which stops the filter from starting.
        IAMServletLoader.loadServlet(conf.getServletContext(), filePath);
        Logger.getLogger(IAMServletFilter.class.getName()).log(Level.INFO, "IAMServletFilter Inited");
    }
    
}
