/*
 * Servlet filter that checks the request host name before passing the request down the chain.
 * Hosts equal to the client server URL's domain always pass, and other hosts are checked only when
 * clientportal.check.trustedDomain is true. Rules that need authentication are checked against
 * session-trusted domains, and other rules against the service's trusted domains. Untrusted hosts
 * are rejected with IAMSecurityException only when enable.reqdomain.val.exp is true.
 * Unauthenticated requests can be exempted by optional URI and service-name patterns, which are
 * compiled once and reset by clearPatterns.
 */
package com.adventnet.iam.internal.filter;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.security.ActionRule;
import com.adventnet.iam.security.IAMSecurityException;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.internal.signin.DataHandler;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class ClientPortalFilter implements Filter
{

	private static final Logger LOGGER = Logger.getLogger(ClientPortalFilter.class.getName());

	/**
	 * Skip patterns compiled from configuration on first need; each stays null when its setting is
	 * empty.
	 */
	private static Pattern uriPattern = null;
	private static Pattern serviceNamePattern = null;
	private static boolean isPatternsInited = false;

	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException
	{
		HttpServletRequest request = (HttpServletRequest) servletRequest;
		
		// Throws before the chain runs, so a rejected request never reaches later filters or the
		// servlet.
		validateReqDomain(request);
		
		filterChain.doFilter(servletRequest, servletResponse);

	}

	private void validateReqDomain(HttpServletRequest request)
	{
		String reqDomain = request.getServerName();
		
		if(IAMUtil.getDomain(IAMProxy.getClientServerURL()).equalsIgnoreCase(reqDomain)) {
			return;
		}
		
		if(Boolean.parseBoolean(AccountsConfiguration.getConfiguration("clientportal.check.trustedDomain", "false"))) {
			
			DataHandler dataHandler = DataHandler.getInstance();
			String serviceName = dataHandler.getServiceName(request);
			Boolean enableExp = Boolean.parseBoolean(AccountsConfiguration.getConfiguration("enable.reqdomain.val.exp","false"));
			// The matched URL rule must already be stored in the urlrule request attribute.
			ActionRule actionRule = (ActionRule) request.getAttribute("urlrule");
			if (actionRule.isAuthenticationRequired()) {
				if (!IAMUtil.isSessionTrustedDomain(reqDomain) ) {
					if(enableExp) {
						throw new IAMSecurityException(IAMException.IAMErrorCode.CP114.getDescription());
					}
				}
			}
		
			else if(!dataHandler.isTrustedDomain(serviceName, reqDomain) && !IAMUtil.isSessionTrustedDomain(reqDomain)){

			    LOGGER.log(Level.WARNING, "Request Domain is not trusted. URL : {0}, service name : {1}", new Object[] {request.getRequestURL(),serviceName});	
				if(!isPatternsInited) {
					initPatterns();
				}

				// Either pattern exempts the request, and matches() requires the whole URI or
				// service name to match.
				if( (IAMUtil.isValid(uriPattern) && uriPattern.matcher(request.getRequestURI()).matches()) || (IAMUtil.isValid(serviceNamePattern) && serviceNamePattern.matcher(serviceName).matches()) ) {
					return;
				}

				if (enableExp) {
					throw new IAMSecurityException(IAMException.IAMErrorCode.CP114.getDescription());
				}
			}
		}
	}

	/**
	 * Synchronized and rechecks the flag, so concurrent first calls compile the patterns only
	 * once.
	 */
	private static synchronized void initPatterns() {

		if (!isPatternsInited) {
			
			String uriPatternStr = AccountsConfiguration.getConfigurationValue("portal.skip.domain.validation.uris");
			if(IAMUtil.isValid(uriPatternStr)) {
				uriPattern = Pattern.compile(uriPatternStr);
			}
			
			String serviceNamePatternStr = AccountsConfiguration.getConfigurationValue("portal.skip.request.domain.validation");
			if(IAMUtil.isValid(serviceNamePatternStr)) {
				serviceNamePattern = Pattern.compile(serviceNamePatternStr);
			}
			
			isPatternsInited = true;
		}
	}

	/**
	 * Clears both patterns and the flag, so the next untrusted request recompiles them from the
	 * current configuration.
	 */
	public static void clearPatterns() {
		uriPattern = null;
		serviceNamePattern = null;
		isPatternsInited = false;
	}
}
