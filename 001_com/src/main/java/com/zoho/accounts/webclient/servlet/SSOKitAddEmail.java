/*
 * Servlet that renders the add-secondary-email screen for the signed-in user, telling the template
 * whether a verified primary email already exists.
 */
package com.zoho.accounts.webclient.servlet;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.templateengine.TemplateLoader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SSOKitAddEmail extends HttpServlet
{
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(SSOKitAddEmail.class.getName());
	
	/**
	 * Any exception, such as a missing current user, is logged at SEVERE and nothing more is
	 * written to the response.
	 */
	public void doGet(HttpServletRequest request,HttpServletResponse response) throws IOException
	{
		try
		{
			User user = IAMUtil.getCurrentUser();
			// The content type is set before getWriter is called, so the UTF-8 charset applies to
			// the template output.
			response.setContentType("text/html; charset=utf-8");
			Map<String, Object> tagMap = new HashMap<>();
			
			// The hasPrimaryEmail key is added only when it is true, so the template sees no key
			// at all otherwise.
			if(user.getVerifiedPrimaryEmail() != null)
			{
				tagMap.put("hasPrimaryEmail", true);
			}
			
			TemplateLoader.loadScreenContent(request,AccountsInternalConst.ScreenFileTemplate.ADD_SECONDARY_EMAIL,tagMap,response.getWriter());
		}
		catch(Exception ex)
		{
			LOGGER.log(Level.SEVERE,"Exception occured while loading SSOKit Secondary Email Page",ex);
		}
	}

}
