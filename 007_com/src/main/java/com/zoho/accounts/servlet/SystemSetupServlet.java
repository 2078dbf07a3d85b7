/*
 * Runs system setup actions selected by the "action" parameter, defaulting to "install" when it is
 * absent. "install" reinstalls with the installed flag cleared and auditing paused. "populate"
 * loads the AaaServer system data and then IAM3 data. Other action values write nothing, and POST
 * is handled the same as GET.
 */
package com.zoho.accounts.servlet;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.zoho.Main;
import com.zoho.accounts.internal.util.RESTActionsUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.resource.internal.audit.AuditQueue;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SystemSetupServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = Logger.getLogger(SystemSetupServlet.class.getName());

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setContentType("text/plain;charset=UTF-8");
		String action = (request.getParameter("action") != null) ? request.getParameter("action") : "install";

		String errorCode = null;
		if (!IAMUtil.isValid(action)) {
			errorCode = IAMException.IAMErrorCode.Z103.getDescription();
			response.getWriter().print(RESTActionsUtil.sendErrorResponse(errorCode));
		}

		if (action.equals("install")) {
			// The finally block sets the installed flag to true and re-enables auditing even when
			// install fails; a failure is only logged, and the completion line is not written.
			try {
				Util.setInstalled(false);
				AuditQueue.disable();
				Util.install(false);
				response.getWriter().println("Installation completed !!!");
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception in SystemSetup servlet install", e);
			} finally {
				Util.setInstalled(true);
				AuditQueue.enable();
			}

		} else if (action.equals("populate")) {
			try {
				// Data is read from Accounts/data/system under the configuration path; if this
				// step throws, the IAM3 step is skipped.
				Util.populateApp(new File(Main.getConfPath() + "/Accounts/data/system"), "AaaServer");
				response.getWriter().println("App Aaaserver Populated !!!");
				
				/*
				 * Add IAM3 data to the service
				 */
				Util.addIAM3Data();
				response.getWriter().println("IAM3 Data Added !!!");

			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception in SystemSetup servlet populate", e);
			}

		} 
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}
}
