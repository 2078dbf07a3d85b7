/*
 * Renders the account recovery screens by filling a data map from DataHandler's recovery
 * parameters and passing it to a template. The request URI picks the screen: the preview
 * forgot-password path, the reset-IP path, or the default recovery page. Every failure is logged
 * and rethrown as an IOException.
 */
package com.zoho.accounts.webclient.servlet;

import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.IAMSecurityException;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.templateengine.TemplateLoader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AccountRecovery extends HttpServlet {
	
	private static final Logger LOGGER = Logger.getLogger(AccountRecovery.class.getName());
	
	/**
	 * POST gets exactly the same handling as GET.
	 */
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		doGet(req, resp);
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {

		
		String uri = request.getRequestURI();
		String cPath = request.getContextPath();
		
		response.setContentType("text/html");

		try {
			Map<String,Object> dataMap = new HashMap<>();

			DataHandler dataHandler = DataHandler.getInstance();

		    dataMap.putAll(dataHandler.loadRecoveryParams(request));

			// The preview path is matched by suffix. It is allowed only on a client portal;
			// otherwise a security exception ends the request.
			if (uri.endsWith(cPath + Util.AccountsUIURLs.PREVIEW_FORGOT_PASSWORD.getURI())) {
				if (!dataHandler.isClientPortal()){
					LOGGER.log(Level.WARNING,"Page not accessible in current domain");
					throw new IAMSecurityException("URL_RULE_NOT_CONFIGURED");
				}
				dataMap.put("isPreviewForgotPassword", true);
			}
			if(uri.equals(cPath + "/resetip")){
				// The default is "true", so only an explicit "false" for this key blocks the
				// reset-IP page; any other value renders it.
				if("false".equals(AccountsConfiguration.getConfiguration("enable.reset.ip.recovery","true"))){
					LOGGER.log(Level.CONFIG,"Page not accessible as per the configuration value");
					throw new IAMSecurityException("INVALID_CONFIGURATION");
				}
				TemplateLoader.loadScreenContent(request, AccountsInternalConst.ScreenFileTemplate.RESET_IP, dataMap, response.getWriter());
			}else {
				TemplateLoader.loadScreenContent(request, AccountsInternalConst.ScreenFileTemplate.ACCOUNT_RECOVERY, dataMap, response.getWriter());
			}
		}
		catch (Exception e) {
			// Template and security errors alike reach the container as an IOException wrapping
			// the cause.
			LOGGER.log(Level.WARNING,"Exception while rendering Account Recovery webpage",e);
			throw new IOException(e);
		}
	}
}
