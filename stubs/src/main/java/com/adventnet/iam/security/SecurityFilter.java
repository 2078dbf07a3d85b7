/*
 * Stand-in for the security filter library's filter (com.adventnet.iam.security), which no registry
 * serves. Written from its callers: the web application maps it first on every path; its init-param
 * "config-files" names the security configuration under WEB-INF (comma-separated, "security.xml"
 * when unset), which SecurityUtil.initSecurityConfiguration reads. Each <url> of the configuration
 * is a rule, built by the security provider that the configuration names (<security-provider
 * class="..."/>); its path is matched against the request URI within the web application, each
 * ${name} standing for the regex of that name (<regex name="..." value="..."/>, one path segment
 * when there is none); its method attribute (comma-separated) limits it to those methods; the first
 * rule that matches serves the request.
 *
 * For each request the filter wraps it in a SecurityRequestWrapper (which makes it the thread's
 * current request), keeps the matched rule in the "urlrule" attribute, has the authenticator that
 * the configuration names (<authentication-provider class="..."/>) find the request's user, refuses
 * a request whose rule requires authentication when it found none, counts the request against the
 * rule's throttles and runs the chain with the wrapper; a request that matches no rule goes on as
 * it came, with its user found all the same. A request refused by an IAMSecurityException, here or
 * further down the chain, is answered with its error code (401 when it carries no user the rule
 * requires, else 400) and kept in the request attribute named after IAMSecurityException. After
 * the request the authenticator forgets its credentials and the thread its current request.
 */
package com.adventnet.iam.security;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SecurityFilter implements Filter {

    private static final Logger LOGGER = Logger.getLogger(SecurityFilter.class.getName());

    private static final String UNAUTHORISED = "UNAUTHORISED"; //No I18N

    private String webApp;

    @Override
    public void init(FilterConfig config) throws ServletException {
        String context = config.getServletContext().getContextPath();
        webApp = context == null || context.isEmpty() ? "ROOT" : context.substring(1); //No I18N
        String names = config.getInitParameter("config-files"); //No I18N
        String[] files = (names == null ? "security.xml" : names).split(","); //No I18N
        for (int i = 0; i < files.length; i++) {
            files[i] = config.getServletContext().getRealPath("/WEB-INF/" + files[i].trim()); //No I18N
        }
        try {
            SecurityUtil.initSecurityConfiguration(files, webApp);
        } catch (Exception e) {
            throw new ServletException("The security configuration can't be read", e); //No I18N
        }
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) resp;
        SecurityFilterProperties props = SecurityFilterProperties.getInstance(webApp);
        Authenticator authenticator = props.getAuthenticator();
        try {
            SecurityRequestWrapper wrapper = new SecurityRequestWrapper(request);
            ActionRule rule = props.getURLActionRule(request);
            boolean authenticated = authenticator != null && authenticator.authenticate(wrapper, response);
            if (rule == null) {
                LOGGER.log(Level.FINE, "No URL rule for {0}", request.getRequestURI()); //No I18N
                chain.doFilter(request, response);
                return;
            }
            wrapper.setAttribute("urlrule", rule); //No I18N
            if (rule.isAuthenticationRequired() && !authenticated) {
                throw new IAMSecurityException(UNAUTHORISED, request.getRequestURI(), request.getRemoteAddr(), request.getHeader("Referer")); //No I18N
            }
            DoSController.controlDoS(wrapper, response, rule);
            chain.doFilter(wrapper, response);
        } catch (IAMSecurityException e) {
            LOGGER.log(Level.INFO, "Request refused: {0}", e.getMessage()); //No I18N
            request.setAttribute(IAMSecurityException.class.getName(), e);
            if (!response.isCommitted()) {
                response.sendError(UNAUTHORISED.equals(e.getErrorCode()) ? HttpServletResponse.SC_UNAUTHORIZED : HttpServletResponse.SC_BAD_REQUEST, e.getErrorCode());
            }
        } finally {
            if (authenticator != null) {
                authenticator.clearCredentials();
            }
            SecurityUtil.setCurrentRequest(null);
        }
    }

    @Override
    public void destroy() {
    }
}
