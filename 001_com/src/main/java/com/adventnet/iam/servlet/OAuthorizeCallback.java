/*
 * Handles an authorization callback by marking the request with the "ocb" attribute and forwarding
 * it internally to sign-in, passing the encoded "state" parameter as serviceurl.
 */
package com.adventnet.iam.servlet;

import com.adventnet.iam.internal.Util;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OAuthorizeCallback extends HttpServlet {

	private static final long serialVersionUID = 1L;
	
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		request.setAttribute("ocb", "true");
		String serviceurl = Util.encode(request.getParameter("state"));
		// A portal parameter selects the client-portal sign-in path; otherwise /signin is used,
		// with an encoded servicename added before serviceurl when one is given.
		if(Util.isValid(request.getParameter("portal"))) {
			request.getRequestDispatcher("/accounts/signin?client_portal=true&serviceurl="+serviceurl).forward(request, response);
		} else {
			String serviceName = request.getParameter("servicename");
			request.getRequestDispatcher("/signin?"+(Util.isValid(serviceName) ? "servicename="+Util.encode(serviceName)+"&" : "")+"serviceurl="+serviceurl).forward(request, response);
		}
	}
}
