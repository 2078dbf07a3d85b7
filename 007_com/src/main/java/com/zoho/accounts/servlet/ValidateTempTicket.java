/*
 * Exchanges a temp ticket for a token pair on GET and returns the pair as cookie names and values
 * in JSON. It requires a servicedomain parameter and a Z-Authorization header, resolves the
 * caller's auth token from that header, and asks the auth API to validate the ticket, passing
 * iam_ovtt when it is present. Failed checks set an error code, which is printed as a single error
 * response at the end. An IAMException from any step is logged and printed as an exception
 * response instead.
 */
package com.zoho.accounts.servlet;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AuthHeaderManager;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.RESTActionsUtil;
import com.zoho.resource.AuthHeader;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONWriter;

/**
 * Servlet implementation class ValidateTempTicket
 * This servlet validates session through temp ticket and returns handshake details to client 
 */
public class ValidateTempTicket extends HttpServlet{
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(ValidateTempTicket.class.getName()); 

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
			try 
			{
				String errorCode = null;
				String serviceDomain = request.getParameter("servicedomain");
				if(!IAMUtil.isValid(serviceDomain)) {
					/* Service domain is invalid */
					errorCode = IAMException.IAMErrorCode.O104.getDescription();
				}
				else {
					if(IAMUtil.isValid(request.getHeader("Z-Authorization"))) {
						AuthHeader authHeader = AuthHeaderManager.initFromAuthorizationHeaderForAPI(request);
						if(authHeader == null) {
							/* Invalid authentication */
							errorCode = IAMException.IAMErrorCode.A104.getDescription();
						}
						else {
							String clientZaid= request.getParameter("clientzaid");
							if(Util.isValid(clientZaid)) {
								// The client portal context is set on this thread before the
								// ticket is validated, so the calls below run with it in place.
								ClientPortalUtil.updateClientPortalThreadLocal(clientZaid);
							}
							String tokenPair = null;
							String iam_ovtt = request.getParameter("iam_ovtt");
							if(IAMUtil.isValid(iam_ovtt)) {
								tokenPair = Util.AUTHAPI.validateTokenPairTempTicket(authHeader.getAuthtoken(),serviceDomain,iam_ovtt);
							}
							else {
								tokenPair = Util.AUTHAPI.validateTokenPairTempTicket(authHeader.getAuthtoken(),serviceDomain);
							}
							if(IAMUtil.isValid(tokenPair)) {
								// The pair is read from the third colon-separated field, split on
								// '#': for example "a:b:X#Y" gives tokenpair ["X","Y"]. Any
								// further fields are ignored.
								String[] ids = tokenPair.split(":");
								if(ids.length > 2) {
									String[] tokenpair = ids[2].split("#");
									if(tokenpair.length >= 2) {
										// The success JSON is written straight to the response,
										// and the return below skips the error print at the end.
										JSONWriter jsonWriter	= new JSONWriter(response.getWriter());
										jsonWriter.object()
											.key("status").value("success")
											.key("message").object();
											
										if(IAMUtil.isSingleDomainTokenValidationEnabled()) {
											// The SDT value combines both tokens, and its cookie
											// name takes the client portal variant only when
											// clientzaid is valid.
											String sdtValue = TokenPairManager.TokenPairAuthHeader.SDTCookieEncodingFormat.BASE64_URL_PROTOBUF_BYTES.buildToken(tokenpair[0], tokenpair[1]);
											jsonWriter.key(TokenPairManager.getCookieName(AccountsConfiguration.IAM_SDT_COOKIE_NAME,clientZaid,Util.isValid(clientZaid))).value(sdtValue);
										}
										// The SDT and ADT/BDT switches are independent, so the
										// message object may hold either set, both, or neither.
										if (!AccountsConfiguration.DISABLE_ADT_BDT_COOKIE_SETTING.toBooleanValue()) {
											jsonWriter.key(AccountsConfiguration.IAM_ADT_COOKIE_NAME.toStringValue()).value(tokenpair[0])
											.key(AccountsConfiguration.IAM_BDT_COOKIE_NAME.toStringValue()).value(tokenpair[1]);
										}
											jsonWriter.endObject()
											.endObject();
										return;
									}
								}
							}
							else {
								/* Invalid ticket */
								errorCode = IAMException.IAMErrorCode.T101.getDescription();
							}
						}
						
					}
					else {
						errorCode = IAMException.IAMErrorCode.A104.getDescription();
					}
					
				}
				response.getWriter().print(RESTActionsUtil.sendErrorResponse(errorCode));
			}
			catch (IAMException ex) 
			{
				LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
				// The JSON content type is set explicitly only on this exception path.
				response.setContentType("application/json");
				response.getWriter().print(RESTActionsUtil.sendExceptionResponse(ex.getErrorDescription()));
			}
	}
}
