/*
 * Answers a GET that swaps a temporary ticket, sent in the Z-Authorization header, for two cookie
 * values scoped to the servicedomain parameter. The request is checked in this order: the service
 * domain is present, the header parses into an auth header, and the IAM auth API for the optional
 * client account validates the ticket. The first step that fails picks the error message. On
 * success it writes a JSON object with status success and the two values under the configured
 * cookie names, then returns; every other path writes an error response.
 */
package com.zoho.accounts.servlet;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AuthHeaderManager;
import com.zoho.accounts.actions.rest.RESTActionsUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.resource.AuthHeader;

import java.io.IOException;
import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONWriter;

public class ValidateTempTicket extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = Logger.getLogger(ValidateTempTicket.class.getName());

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			String messageToClient = null;

			String servicedomain = request.getParameter("servicedomain");

			if (!IAMUtil.isValid(servicedomain)) {
				messageToClient = IAMException.IAMErrorCode.O104.getDescription();
			} else {
				AuthHeader authHeader = null;

				if (IAMUtil.isValid(request.getHeader("Z-Authorization"))) {
					authHeader = AuthHeaderManager.initFromAuthorizationHeaderForAPI(request);
				}
				if (authHeader != null) {
					String clientzaid=request.getParameter("clientzaid");
					if(Util.isValid(clientzaid)) {
						// A valid clientzaid is placed in the client-portal thread local before
						// validation. The same parameter value also goes to getAuthAPI unchanged.
						ClientPortalUtil.updateClientPortalThreadLocal(clientzaid);
					}
					String primary = IAMProxy._getIAMInstance().getAuthAPI(clientzaid).validateTokenPairTempTicket(authHeader.getAuthtoken(),
							servicedomain);
					if (IAMUtil.isValid(primary)) {
						// The validated value is read as colon-separated parts whose third part
						// holds the two cookie values joined by '#'. For 'a:b:X#Y', ids[2] is
						// 'X#Y' and tokenpair is ['X','Y']. A value with fewer parts, or with no
						// '#', falls through to the error response with messageToClient still
						// null.
						String[] ids = primary.split(":");
						if (ids.length > 2) {
							String[] tokenpair = ids[2].split("#");
							if (tokenpair.length >= 2) {
								StringWriter sw = new StringWriter();
								new JSONWriter(sw).object().key("status").value("success").key("message").object()
										.key(AccountsConfiguration.IAM_ADT_COOKIE_NAME.toStringValue()).value(tokenpair[0])
										.key(AccountsConfiguration.IAM_BDT_COOKIE_NAME.toStringValue()).value(tokenpair[1]).endObject()
										.endObject();
								response.getWriter().print(sw.toString());
								return;
							}
						}
					}
					else {
						messageToClient = IAMException.IAMErrorCode.T101.getDescription();
					}
				}else {
					messageToClient = IAMException.IAMErrorCode.A104.getDescription();
				}
			}
			response.getWriter().print(RESTActionsUtil.sendErrorResponse(messageToClient));
		} catch (IAMException e) {
			// IAM failures are logged and written as a JSON exception response carrying the
			// error's description.
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			response.setContentType("application/json");
			response.getWriter().print(RESTActionsUtil.sendExceptionResponse(e.getErrorDescription()));
		} 

	}


}
