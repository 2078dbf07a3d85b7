/*
 * Serves a registered service's public key as JSON on the path /security/api/service/publickey
 * under the context path, answering GET the same way as POST; requests to any other path get no
 * output from this servlet. The service is looked up by the servicename parameter and the reply
 * carries a result of success or failure.
 */
package com.zoho.accounts.internal;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.internal.Util;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class SecurityInternalRestAPI extends HttpServlet{
	private static final long serialVersionUID = 1L;

	static final Logger LOGGER = Logger.getLogger(SecurityInternalRestAPI.class.getName());
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		String uri = request.getRequestURI();
		String cPath = request.getContextPath();
		if(uri.equals(cPath + "/security/api/service/publickey"))
		{
			String serivceName = request.getParameter("servicename");
			boolean result = false;
			JSONObject responseJson = new JSONObject();
			try {
				// A blank or invalid name adds an error field; a valid name with no matching
				// service yields only result failure, and publicKey is added only when the service
				// exists.
				if(IAMUtil.isValid(serivceName)) {
					Service service = Util.SERVICEAPI.getService(serivceName);
					if(service != null) {
						result = true;
						responseJson.put("publicKey",service.getPublicKey());					
					}
				}
				else {
					responseJson.put("error","Invalid ServiceName");
				}
				responseJson.put("result" ,result?"success":"failure");
				response.getWriter().print(responseJson.toString());				
			}
			catch (Exception e) {
				// On any exception, such as a failed lookup or write, only a warning is logged and
				// no JSON body is written.
				LOGGER.log(Level.WARNING,"Exception occured while getting {0} Service Public Key : {1}",new Object[] {serivceName,e});
			}
			
		}
		
	}
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}
}
