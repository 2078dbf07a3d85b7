/*
 * Serves the account-recovery page and the reset-IP page, with GET and POST handled the same way.
 * A client-portal request is checked first. If a "digest" parameter is present, it is validated
 * against a digest type chosen from the path and the digest's prefix, and its service URL is
 * exposed to the template. The recovery parameters then get a captcha use case and a captcha flag
 * for the chosen page before the screen template is written to the response. Security exceptions
 * propagate unchanged, and any other failure is logged and wrapped in an IOException.
 */
package com.zoho.accounts.webclient.servlet;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.security.IAMSecurityException;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.recovery.RecoveryUtil;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.iam.rest.exception.ICRESTException;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AccountRecovery extends HttpServlet 
{
	private static final Logger LOGGER = Logger.getLogger(AccountRecovery.class.getName());

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)throws ServletException,IOException 
	{
		// A POST is rendered exactly like a GET.
		doGet(req, resp);
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException 
	{
		String uri = request.getRequestURI();
		String cPath = request.getContextPath();
		response.setContentType("text/html");
		try
		{
			DataHandler dataHandler = DataHandler.getInstance();
			if(dataHandler.isClientPortal())
			{
				ClientPortalUtil.validatePortal();
			}
			String digestId = request.getParameter("digest");
			// The digest is optional, and it is validated only when a non-empty value is present.
			if(IAMUtil.isValid(digestId)) 
			{
				try
				{
					AccountsConstants.DigestType digestType = null;
					
					// For example, on "/resetip" a digest starting with the RESET_IP prefix is
					// checked as RESET_IP, and any other digest is checked as
					// DOMAIN_VERIFICATION_RESET_IP.
					if(uri.equals(cPath+"/resetip"))
					{
						digestType = digestId.startsWith(AccountsConstants.DigestType.RESET_IP.getDigestPrefix()) ? AccountsConstants.DigestType.RESET_IP : AccountsConstants.DigestType.DOMAIN_VERIFICATION_RESET_IP;
					}
					else
					{
						digestType = digestId.startsWith(AccountsConstants.DigestType.RESET_PASSWORD.getDigestPrefix()) ? AccountsConstants.DigestType.RESET_PASSWORD : AccountsConstants.DigestType.DOMAIN_VERIFICATION;
					}
					          
					AccountsProto.Account.Digest digest =  RecoveryUtil.validateDigest(digestId, digestType);
					// The service URL is stored as a request attribute so the rendered screen can
					// use it.
					request.setAttribute("digest.serviceurl", digest.getServiceUrl());
				}
				catch(ICRESTException e)
				{
					// The REST error becomes a security exception carrying the same custom error
					// code, so the outer handler rethrows it rather than wrapping it.
					throw new IAMSecurityException(e.getCustomErrorCode());
				}
			}
			Map<String, Object> dataMap = dataHandler.loadRecoveryParams(request);
			if(uri.equals(cPath+"/resetip"))
			{
				// Only the literal value "false" disables the page, and an unset key defaults to
				// "true".
				if("false".equals(AccountsConfiguration.getConfiguration("enable.reset.ip.recovery", "true"))) 
				{
					LOGGER.log(Level.CONFIG, "Page not accessible as per the configuration value");
					throw new IAMSecurityException("INVALID_CONFIGURATION");
				}
				dataMap.put("captcha_usecase", AccountsInternalConst.CaptchaUsecases.resetip.getLevel());
				// The key is built from the lowercased use-case name, for example
				// "enable.zlabs.captcha.for.resetip", and defaults to false.
				dataMap.put("Enable_zlabs",AccountsConfiguration.getConfigurationTyped("enable.zlabs.captcha.for."+(AccountsInternalConst.CaptchaUsecases.resetip.name().toLowerCase()),false));
				TemplateLoader.loadScreenContent(request, AccountsInternalConst.ScreenFileTemplate.RESET_IP, dataMap,response.getWriter());
			}
			else
			{
				dataMap.put("captcha_usecase", AccountsInternalConst.CaptchaUsecases.recovery.getLevel());
				dataMap.put("Enable_zlabs",AccountsConfiguration.getConfigurationTyped("enable.zlabs.captcha.for."+(AccountsInternalConst.CaptchaUsecases.recovery.name().toLowerCase()),false));
				TemplateLoader.loadScreenContent(request, AccountsInternalConst.ScreenFileTemplate.ACCOUNT_RECOVERY, dataMap,response.getWriter());
			}
		}
		catch(IAMSecurityException ise)
		{
			// Security exceptions are rethrown unchanged so they are not turned into IOExceptions
			// below.
			throw ise;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING,"Exception while rendering Account Recovery webpage",e);
			// Any other failure, including a template or configuration error, reaches the
			// container as an IOException.
			throw new IOException(e);
		}
	}	
}
