/*
 * Adds Content-Security-Policy headers to responses for client-portal requests whose URL rule opts
 * in. doFilter finds the security wrapper and its AccountsActionRule and asks
 * shouldHandleCSPHeader whether every condition holds. It then copies the enforced and report-only
 * values from ContentSecurityPolicyHeader into the response. The headers are set before the chain
 * runs, since headers cannot be added once the response is committed.
 */
package com.adventnet.iam.internal.filter;

import com.adventnet.iam.security.SecurityRequestWrapper;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.internal.ContentSecurityPolicyHeader;
import com.zoho.accounts.internal.signin.DataHandler;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The class would add custom response headers to the response
 *
 * 
 */
public class ResponseHeaderFilter implements Filter
{
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException
	{
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;

		// Requests that are not SecurityRequestWrapper instances skip header handling but still
		// continue down the chain.
		if (request instanceof SecurityRequestWrapper)
		{
			SecurityRequestWrapper securityRequestWrapper = SecurityRequestWrapper.getInstance(httpRequest);
			if (securityRequestWrapper != null)
			{
				AccountsActionRule accountsActionRule = (AccountsActionRule) securityRequestWrapper.getURLActionRule();
				if (shouldHandleCSPHeader(accountsActionRule))
				{
					// Set Content-Security-Policy header if available
					String cspHeaderValue = ContentSecurityPolicyHeader.getInstance().getHeaderValue(httpRequest);
					// Each header is set only when its value is non-null and non-empty, so either
					// can be sent without the other.
					if (cspHeaderValue != null && !cspHeaderValue.isEmpty())
					{
						httpResponse.setHeader(ContentSecurityPolicyHeader.getHeaderName(), cspHeaderValue);
					}
					String reportOnlyCSPHeaderValue = ContentSecurityPolicyHeader.getInstance().getReportOnlyHeaderValue(httpRequest);
					if (reportOnlyCSPHeaderValue != null && !reportOnlyCSPHeaderValue.isEmpty())
					{
						httpResponse.setHeader(ContentSecurityPolicyHeader.getReportOnlyHeaderName(), reportOnlyCSPHeaderValue);
					}
				}
			}
		}
		// Continue the filter chain
		chain.doFilter(request, response);
	}

	private boolean shouldHandleCSPHeader(AccountsActionRule accountsActionRule)
	{
		// All four checks must pass: client-portal mode, a rule present, its "handle-csp-header"
		// attribute equal to "true" ignoring case, and the "enable.csp.header.handling.in.filter"
		// setting, which defaults to true.
		return (DataHandler.getInstance().isClientPortal() && accountsActionRule != null && "true".equalsIgnoreCase(accountsActionRule.getCustomAttribute("handle-csp-header")) && (Boolean) AccountsConfiguration.getConfigurationTyped("enable.csp.header.handling.in.filter", true));
	}

}
