/*
 * Enforces recent re-authentication for requests whose URL rule lists the "reauth" auth type, and
 * serves the path that turns a temporary reauth token into a cookie. For that path the filter
 * validates the token, sets the cookie on the serviceurl domain, then either closes a popup page
 * or redirects back, and never calls the rest of the chain. For other requests isReauthRequired
 * compares how long ago the user last authenticated with an allowed interval. When that interval
 * has passed, handleReauthRedirection sends the user to the reauth page or throws Z223. The static
 * handler shared by all instances must be set through setIAMHandler before any rule with a
 * "custom" reauth time is met.
 */
package com.adventnet.iam.filter;

import com.adventnet.iam.AccountsURLRule;
import com.adventnet.iam.IAMCookie;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMHandler;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ReauthRule;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.security.ActionRule;
import com.adventnet.iam.security.IAMSecurityException;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.resource.Transferer;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AccountsAgentFilter implements Filter
{

    private static final String CUSTOM_REAUTH_ATTRIBUTE="custom";
    private static final String REAUTH_ATTRIBUTE="reauth";
	private static final Logger LOGGER = Logger.getLogger(AccountsAgentFilter.class.getName());
	/**
	 * Static, so one handler serves every filter instance; it is read only when a rule's reauth
	 * time is "custom".
	 */
	private static IAMHandler handler = null;

	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException
	{
		HttpServletRequest request = (HttpServletRequest) servletRequest;
		HttpServletResponse response = (HttpServletResponse) servletResponse;

		String uri = request.getRequestURI();

		// Exchanges the reauth temp token for a reauth cookie on the service domain
		if (uri.equals(request.getContextPath() + "/reauth/authorize")) {
			try {
				String serviceUrl = request.getParameter("serviceurl");

				String authToken = request.getParameter("reauthtoken");

				serviceUrl = request.getParameter("serviceurl");

				if (IAMUtil.isValid(serviceUrl)) {
					// A given serviceurl must point at the host serving this request, so both the
					// cookie domain and the redirect stay on this host; with no valid serviceurl
					// the check is skipped.
					if (!request.getServerName().equals(IAMUtil.getDomain(serviceUrl))) {
						throw new SecurityException("Invalid redirect URL");
					}
				}

				// An invalid token yields no cookie and no response body, and the request still
				// ends at the return below.
				String token = IAMProxy._getIAMInstance().getAuthAPI().validateReAuthTempToken(authToken, serviceUrl);

				if (IAMUtil.isValid(token)) {
					IAMCookie cookie = new IAMCookie(AccountsConfiguration.REAUTH_COOKIE_NAME.getValue().toString(), token);
					cookie.setDomain(IAMUtil.getDomain(serviceUrl));
					cookie.setMaxAge(AccountsConfiguration.PASSWORD_COOKIE_TOKEN_VALIDITY.toIntValue());
					cookie.setSecure(true);
					cookie.setHttpOnly(true);
					cookie.setSameSiteCookie(IAMCookie.SameSiteCookie.NONE);
					cookie.setCookiePriority(IAMCookie.CookiePriority.MEDIUM);
	                IAMUtil.addCookie(response, cookie);
	                
					// post=true marks a page opened in its own window, so it gets a page that
					// closes itself instead of a redirect.
					if ("true".equals(request.getParameter("post"))) {
						response.setContentType("text/html");
						response.getWriter().append("<html>");
						response.getWriter().append("<script>window.close();</script>");
						response.getWriter().append("</html>");
					} else {
						response.sendRedirect(serviceUrl);
					}
				}
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception while handling temp password token", e);
			}
			return;
		}
		
		try
		{
			// The reauth check runs before the chain, so a stale session never reaches the
			// protected resource.
			if (isReauthRequired(request, response))
			{
				handleReauthRedirection(request, response);
				return;
			}
		}
		catch(IAMException e)
		{
			// An IAMException keeps its own error code; any other failure becomes Z101 with the
			// URI, remote address and referer.
			throw new IAMSecurityException(e.getErrorCodeObj().getErrorCode());
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception in ReAuth Flow ", e);
			throw new IAMSecurityException(IAMException.IAMErrorCode.Z101.getErrorCode(), request.getRequestURI(), request.getRemoteAddr(), request.getHeader("Referer"));
		}
		

		filterChain.doFilter(request, response);
	}
	
	/**
	 * Only a request with a URL rule and an actual user who is not a client portal user is
	 * checked, and the first "reauth" entry in the rule's auth types decides. The interval is in
	 * seconds: PASSWORD_TOKEN_VALIDITY by default, the handler's ReauthRule when the reauth time
	 * is "custom", or the reauth time parsed as a number.
	 */
	private static boolean isReauthRequired(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		ActionRule rule = (ActionRule) request.getAttribute("urlrule");

		if (rule != null && IAMUtil.getCurrentActualUser() != null && !IAMUtil.getCurrentActualUser().isClientPortalUser())
		{
			List<String> authtypelist = rule.getAuthTypeList();

			if(authtypelist != null)
			{
				for (String authType : authtypelist)
				{
					if (REAUTH_ATTRIBUTE.equals(authType))
					{
						try
						{
							boolean skipLoginTime = false;
							long time = AccountsConfiguration.PASSWORD_TOKEN_VALIDITY.toIntValue();
							AccountsURLRule accountsUrlRule = new AccountsURLRule(rule);
							String actionID = null;
							if(IAMUtil.isValid(accountsUrlRule.getReauthTime()))
							{
								String reauthTime = accountsUrlRule.getReauthTime();
								if(CUSTOM_REAUTH_ATTRIBUTE.equals(reauthTime))
								{
									ReauthRule reauthRule = handler.getReauthRule(request,IAMUtil.getCurrentActualUser());
									if(reauthRule == null)
									{
										throw new IAMException(IAMException.IAMErrorCode.Z224);
									}
									time = reauthRule.getReauthInterval();
									// An interval of -1 from the custom rule means this user needs
									// no reauth here.
									if(time == -1)
									{
										return false;
									}
									actionID = reauthRule.getActionID();
									skipLoginTime = reauthRule.skipLoginTime();
								}
								else
								{
									// For example "300" allows 300 seconds, while "-1" is rejected
									// with Z224.
									time = IAMUtil.getLong(reauthTime);
									if(time <= -1)
									{
										throw new IAMException(IAMException.IAMErrorCode.Z224);
									}
								}
							}
							long lastAuthenticatedTime = -1L;
							if (AccountsConfiguration.getConfigurationTyped("cookie.based.relogin", true))
							{
								String authToken = IAMUtil.getCookie(request, ((String) AccountsConfiguration.REAUTH_COOKIE_NAME.getValue()));
								AccountsProto.Account.User.AuthToken at = null;

								if (IAMUtil.isValid(authToken))
								{
									at = IAMProxy._getIAMInstance().getAuthAPI().validateReAuthToken(authToken);
								}

								if(at != null)
								{
									// A reauth cookie issued to another user is removed and the
									// request fails with PP114.
									if(!IAMUtil.getCurrentActualUser().getZuid().equals(at.getParent().getZuid()))
									{
										LOGGER.log(Level.SEVERE, "Wrong User access");
										IAMUtil.removeCookie(response, ((String) AccountsConfiguration.REAUTH_COOKIE_NAME.getValue()));
										throw new IAMSecurityException(IAMException.IAMErrorCode.PP114.getErrorCode(), request.getRequestURI(), request.getRemoteAddr(), request.getHeader("Referer"));
									}
									// Example: interval 300 s, token created 200 s ago, so 200000
									// <= 300000 and no reauth is needed.
									boolean isValid = ((System.currentTimeMillis() - at.getCreatedTime()) <= (time * 1000L));

									if (isValid)
									{
										return false;
									}
									else
									{
										LOGGER.log(Level.FINE, "@@@@@Temp token gets invalidated or doesn''t have authtoken details. tokenid :: {0}, IsDetailsExists :: {1}, isValidTicket :: {2}" , new Object[] {at.getTokenId(), at.hasAuthTokenDetails(), isValid});
										// The expired cookie is removed so the next request cannot
										// present it again.
										IAMUtil.removeCookie(response, ((String) AccountsConfiguration.REAUTH_COOKIE_NAME.getValue()));
										return true;
									}
								}
							}
							else
							{
								// Without cookie mode the auth API gives the last reauth time for
								// the action ID, which stays null unless a custom rule supplied
								// one.
								lastAuthenticatedTime = IAMProxy._getIAMInstance().getAuthAPI().getLastReauthTimeUsingActionID(actionID);
							}
							// When no reauth time was found, the ticket's creation time counts as
							// the last login unless the rule says to skip it.
							if(!skipLoginTime && lastAuthenticatedTime == -1L && IAMUtil.getCurrentActualUser() instanceof Ticket)
							{
								Ticket ticket = (Ticket) IAMUtil.getCurrentActualUser();
								lastAuthenticatedTime = ticket!=null ? ticket.getCreatedTime() : -1L;
							}
							// Example: interval 600 s and last login 700 s ago gives 700000 >
							// 600000, so reauth is required; a time still at -1 makes the gap
							// larger than the current time in milliseconds.
							return (System.currentTimeMillis() - lastAuthenticatedTime) > (time * 1000L);
						}
						catch(IAMException e)
						{
							throw new IAMSecurityException(e.getErrorCodeObj().getErrorCode());
						}
						catch(Exception e)
						{
							LOGGER.log(Level.SEVERE, "Exception in ReAuth Flow ", e);
							throw new IAMSecurityException(IAMException.IAMErrorCode.Z101.getErrorCode(), request.getRequestURI(), request.getRemoteAddr(), request.getHeader("Referer"));
						}
					}
				}
			}
		}

		// No rule, no user, a client portal user or no "reauth" auth type means no reauth.
		return false;
	}
	
	/**
	 * Only a GET that is neither AJAX nor API, under a rule whose reauth response is not "code",
	 * is redirected, with the full URL and query string as the return target. Any other request
	 * gets Z223, so callers receive an error code instead of a redirect.
	 */
	public static void handleReauthRedirection(HttpServletRequest request, HttpServletResponse response) throws IAMException, IOException
	{
        ActionRule rule = (ActionRule) request.getAttribute("urlrule");
        AccountsURLRule accountsURLRule = AccountsURLRule.getAccountsURLRule(rule);
        
        // A missing is_ajax parameter reads as false.
        boolean isajax = Boolean.valueOf(request.getParameter("is_ajax"));
        
        if(!"code".equals(accountsURLRule.getReauthResponse()) && Transferer.Method.GET.name().equalsIgnoreCase(request.getMethod()) && !isajax && !rule.isAPI())
        {
       
        	String url = request.getRequestURL().toString();
        	String queryString = request.getQueryString();
        	url = queryString != null ? url + "?" + queryString : url;
        	response.sendRedirect(IAMUtil.getReauthURL(request, url));
        }
        else
		{
			throw new IAMException(IAMException.IAMErrorCode.Z223);
		}
	}

	/**
	 * Replaces the handler for every filter instance at once.
	 */
	public static void setIAMHandler(IAMHandler handlerImpl)
	{
		handler = handlerImpl;
	}
}
