/*
 * Picks the tenant for each request and registers it through
 * TenantUtil.validateAndSetCurrentTenant before the rest of the chain runs.
 */
package com.adventnet.iam.internal.filter;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.TenantUtil;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.iam2.rest.RestProtoUtil;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The class would set the current tenant for each request.
 * 
 *
 */
public class TenantFilter implements Filter
{
	private static final Logger LOGGER = Logger.getLogger(TenantFilter.class.getName());
		
	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain) throws IOException, ServletException 
	{
		HttpServletRequest request = (HttpServletRequest)servletRequest;
		HttpServletResponse response = (HttpServletResponse)servletResponse;
		
		String tenant = null;
		SystemResourceProto.Tenant tenantObj = null;
		try 
		{
			// Sources are tried in order: the signed-in user's tenant, then the tenant mapped to
			// the server host name, then the "tenant" request parameter.
			if(IAMUtil.getCurrentUser() != null && IAMUtil.isValid(IAMUtil.getCurrentUser().getTenant()))
			{
				tenant = IAMUtil.getCurrentUser().getTenant();
			}
			else if((tenantObj = RestProtoUtil.getTenantFromDomain(request.getServerName())) != null)
			{
				tenant = tenantObj.getTenantName();
			}
			else
			{
				tenant = request.getParameter("tenant");
			}
			
			// Nothing is registered when no source yields a valid tenant.
			if(IAMUtil.isValid(tenant))
			{
				TenantUtil.validateAndSetCurrentTenant(tenant);
			}
		}
		catch (Exception e) 
		{
			// Any failure is logged at INFO without the exception itself, and the request still
			// continues down the chain.
			LOGGER.log(Level.INFO,"Exception occured while setting current tenant");
		}
		
		chain.doFilter(request, response);
	}
}
