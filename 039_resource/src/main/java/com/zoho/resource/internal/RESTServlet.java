package com.zoho.resource.internal;

import javax.servlet.http.HttpServletRequest;

/**
 * The resource API as served over HTTP: a request names a resource by the path that follows the
 * web application's context and the servlet's path, such as /Account/1/User/2.
 */
public class RESTServlet {

	/**
	 * The resource path of the request, as it was sent (still percent-encoded), without the
	 * leading '/'; "" when the request names none.
	 */
	public static String getRestAPIUrl(HttpServletRequest request) {
		String path = request.getRequestURI();
		int skip = request.getContextPath().length() + (request.getServletPath() == null ? 0 : request.getServletPath().length());
		path = path.length() > skip ? path.substring(skip) : ""; //No I18N
		while (path.startsWith("/")) { //No I18N
			path = path.substring(1);
		}
		return path;
	}
}
