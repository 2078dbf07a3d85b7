/*
 * Servlet entry point for data migrations. A GET picks the task from the migtype parameter, and
 * only zodoororgcreation is handled, by a new ZodoorOrgCreation for each request.
 */
package com.zoho.accounts.internal.datamigration;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DataMigrationServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(DataMigrationServlet.class.getName());
	
	public DataMigrationServlet() {
		super();
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) {
		String migtype = request.getParameter("migtype");
		// Any other or missing migtype leaves the response untouched.
		if("zodoororgcreation".equals(migtype)){
			ZodoorOrgCreation zodoorOrgCreation=new ZodoorOrgCreation();
			try {
				zodoorOrgCreation.migrate(request, response);
			} catch (Exception e) {
				// migrate writes its own JSON failure body for the errors it catches, so anything
				// that reaches here is only logged.
				LOGGER.log(Level.WARNING, "Exception while creating Zodoor org");
			}
		}
	}
}
