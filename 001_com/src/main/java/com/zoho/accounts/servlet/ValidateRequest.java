/*
 * Checks a Z-Authorization token for a named service and prints JSON with the ticket's email,
 * ZUID, ZOID and API ticket, or an error response. A clientzaid parameter switches to
 * client-portal mode: the thread-local portal context is set before validation, and the response
 * also gets the user's names and member roles. The error codes are S101 for an unknown or missing
 * service, A104 for a missing or unparsable header, and T101 when validation returns no ticket.
 */
package com.zoho.accounts.servlet;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AuthHeaderManager;
import com.zoho.accounts.internal.util.RESTActionsUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.iam2.rest.ProtoUtil;
import com.zoho.resource.AuthHeader;

import java.io.IOException;
import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONWriter;

public class ValidateRequest extends HttpServlet{
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(ValidateRequest.class.getName());
	
	public void doGet(HttpServletRequest request,HttpServletResponse response) throws IOException{
		try{
			String errorCode = null;
			String serviceName = request.getParameter("servicename");
			
			// orgtype defaults to -1; a non-numeric value throws and ends up in the generic
			// exception handler.
			int orgType = request.getParameter("orgtype") != null ? Integer.parseInt(request.getParameter("orgtype")) : -1;
			String clientZaid = request.getParameter("clientzaid");
			boolean isClientUser = false;
			if(Util.isValid(clientZaid)) {
				isClientUser = true;
				// The thread-local must be set first, because the validate call below reads
				// getCurrentZAID.
				ClientPortalUtil.updateClientPortalThreadLocal(clientZaid, orgType);
			}
			
			if(IAMUtil.isValid(serviceName) && Util.SERVICEAPI.getService(serviceName) != null){
				AuthHeader authHeader;
				// The header is parsed only when Z-Authorization is present, and a null parse
				// result leads to A104.
				if(IAMUtil.isValid(request.getHeader("Z-Authorization")) && (authHeader = AuthHeaderManager.initFromAuthorizationHeaderForAPI(request)) != null){
					Ticket ticket = IAMProxy._getIAMInstance().getAuthAPI(clientZaid).validate(authHeader.getAuthtoken(), 
													serviceName,
													request.getParameter("servicedomain"),
													request.getParameter("ipaddress"),
													request.getParameter("useragent"),
													isClientUser,
													ClientPortalUtil.getCurrentZAID(),
													null);
					if(ticket != null){
						StringWriter stringWriter = new StringWriter();
						JSONWriter jsonWriter = new JSONWriter(stringWriter)
														.object()
															.key("status").value("success")
															.key("message")
															.object()
																.key("primary_email").value(ticket.getPrimaryEmail())
																.key("zuid").value(ticket.getZUID())
																.key("zoid").value(ticket.getZOID())
																.key("api_ticket").value(ticket.getAPIServiceTicket());
						// Only client-portal users get first and last names and member roles
						// added.
						if(isClientUser) {
							jsonWriter.key("first_name").value(ticket.getFirstName())
										.key("last_name").value(ticket.getLastName());
							
							String zaaid = ClientPortalUtil.getCurrentZAAID();
							// Roles are looked up only when a ZAAID is available and orgtype was
							// given.
							if(IAMUtil.isValid(zaaid) && orgType != -1) {
								AccountMember member = IAMProxy._getIAMInstance().getAppAccountVOAPI(zaaid).getMember(orgType, Long.parseLong(zaaid), Long.parseLong(ticket.getZuid()));
								if(member != null) {
									StringBuilder memRoles = new StringBuilder();
									for(String zarid: member.getZarids()) {
										memRoles.append(ProtoUtil.getRoleName(serviceName, zarid)).append(",");
									}
									if(memRoles.length() > 0) {
										// Drops the trailing comma; for example "admin,editor,"
										// becomes "admin,editor".
										memRoles.deleteCharAt(memRoles.length()-1);
									}
									jsonWriter.key("member_roles").value(memRoles);
								}
							}
						} 
						
						jsonWriter.endObject()
															.endObject();
						
						response.getWriter().print(stringWriter.toString());
						return;
					}
					else{
						errorCode = IAMException.IAMErrorCode.T101.getDescription();
					}
				}
				else{
					errorCode = IAMException.IAMErrorCode.A104.getDescription();
				}
			}
			else{
				errorCode = IAMException.IAMErrorCode.S101.getDescription();
			}
			
			response.getWriter().print(RESTActionsUtil.sendErrorResponse(errorCode));
		}
		catch(IAMException ise){
			LOGGER.log(Level.SEVERE,ise.getMessage(),ise);
			// Only this branch sets a JSON content type; the other responses are printed without
			// one.
			response.setContentType("application/json");
			response.getWriter().print(RESTActionsUtil.sendExceptionResponse(ise.getErrorDescription()));
		}
		catch(Exception exception){
			LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
			response.getWriter().print(RESTActionsUtil.sendExceptionResponse(null));
		}
	}
}
