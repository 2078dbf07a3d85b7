/*
 * Stand-in for the application server's routing of the client portals' paths, which the
 * repository does not hold. The program builds every page and API of a client portal under
 * "/accounts/p/<portal id>" followed by the path that the accounts server serves it at
 * (ClientPortalDataHandler.getRequestUriPrefix, SendMail, OAuthorizeCallback's forward), and reads
 * the portal from that prefix (ClientPortalUtil.getZAIDFromURI) while the request's filters run.
 * Once they have run, this filter hands the request to the web application's handler of the path
 * that follows the prefix.
 */
package com.zoho.sas.appserver;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class ClientPortalPathFilter implements Filter {

    private static final Pattern PORTAL_PATH = Pattern.compile("/accounts/p/[^/]+(/.*)"); //No I18N

    @Override
    public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) req;
        Matcher portalPath = PORTAL_PATH.matcher(request.getRequestURI().substring(request.getContextPath().length()));
        if (portalPath.matches()) {
            request.getRequestDispatcher(portalPath.group(1)).forward(req, resp);
            return;
        }
        chain.doFilter(req, resp);
    }
}
