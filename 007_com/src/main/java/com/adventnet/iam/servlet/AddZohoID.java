/*
 * Registers an email-style username for the signed-in user. GET only shows the registration form.
 * POST checks the "uname" parameter and, if the account has not passed a captcha before, verifies
 * one and records that it passed. It then adds the trimmed, lowercased name to the user and clears
 * the ticket cache. Each outcome is written as a plain-text token such as success, invalid_hip,
 * username_taken or error_occured.
 */
package com.adventnet.iam.servlet;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.ResourceException;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AddZohoID extends HttpServlet{

	private static final long serialVersionUID = 3361982707409138768L;
	static final Logger LOGGER = Logger.getLogger(AddZohoID.class.getName());
	/**
	 * Set in init and read by doGet to forward to the form, so it is null until the container
	 * calls init.
	 */
	ServletContext context = null;

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		this.context = config.getServletContext();
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
		this.context.getRequestDispatcher("/ui/settings/registerzohoId.jsp").forward(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String zohoEmail = request.getParameter("uname");
		if(!IAMUtil.isValid(zohoEmail))
		{
			// A missing or invalid name shows the form again instead of writing an error token.
			this.doGet(request, response);
			return;
		}
		try {
			User user = IAMUtil.getCurrentUser();
			long zuid;
			if(user != null) {
				zuid = user.getZUID();
			} else {
				// With no current user, the request ends with an empty body.
				return;
			}
			// The captcha step runs only while the account has no stored captcha-entered flag.
			if(!Util.isCaptchaEntered(zuid)) {
				String cdigest = request.getParameter("cdigest");
				String hip = request.getParameter("captcha");
				if(Util.isValid(hip) && Util.isValid(cdigest)) {
					if(!com.zoho.accounts.actions.unauth.JCaptcha.verifyCaptcha(cdigest, hip)) {
						response.getWriter().println("invalid_hip");
						return;
					}
					String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(zuid));
					Accounts.getUserSystemPropertiesURI(zaid, zuid+"").POSTONPUT(AccountsProto.Account.User.UserSystemProperties.newBuilder().setCaptchaEnteredStatus(true).build());
				} else {
					// Reached when the captcha fields are absent. The flag is read again, so the
					// reply is invalid_hip unless it was set after the first check.
					if(!Util.isCaptchaEntered(zuid)){
						response.getWriter().println("invalid_hip");
						return;
					}
				}
				com.zoho.accounts.actions.unauth.JCaptcha.deleteCaptcha(cdigest);
			}
			zohoEmail = zohoEmail.trim().toLowerCase();
			Util.USERAPI.addUserName(zohoEmail, user.getZUID());
			IAMUtil.clearTicketCache(request, IAMProxy.getServiceName());
			response.getWriter().println("success");			
		}catch (IAMException e) {
			// Error code U105 becomes username_taken. Every other error code becomes
			// error_occured.
			if(e.getErrorCode()==IAMException.IAMErrorCode.U105.getErrorCode())
			{
				response.getWriter().println("username_taken");
			}
			else
				response.getWriter().println("error_occured");
			LOGGER.log(Level.WARNING, null, e);
		} catch (ResourceException e) {
			response.getWriter().println("error_occured");
			LOGGER.log(Level.WARNING, null, e);
		}
	}
}
