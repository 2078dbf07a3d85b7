/*
 * Handles portal invitation confirmation. GET renders the NEW_CONFIRM screen from the tag map that
 * PortalInvitationParams builds from the request, and POST hands the submitted form to
 * PortalInvitationParams, which writes the response itself.
 */
package com.zoho.accounts.webclient.servlet;

import com.zoho.accounts.ajax.AjaxResponse;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.templateengine.TemplateLoader;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PortalInvitation extends HttpServlet
	{
		
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(PortalInvitation.class.getName());

	public PortalInvitation()
		{
		super();
		}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
		{
		PortalInvitationParams params = new PortalInvitationParams(request, response);
		// The HTML content type is set before the tag map is built. A GET failure is only logged
		// and no error page is rendered.
		response.setContentType("text/html");
		
		try
			{		
			Map<String, Object> tagMap = params.handleGetRequest();
			TemplateLoader.loadScreenContent(request, AccountsInternalConst.ScreenFileTemplate.NEW_CONFIRM, tagMap, response.getWriter());			
			}
		catch(Exception e)
			{
			LOGGER.log(Level.WARNING, "Error while accepting portal confirmation", e);
			}
		}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        PortalInvitationParams params = new PortalInvitationParams(request, response);
        try {
            params.handlePostRequest(response);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while adding password to the account", e);
            AjaxResponse ar = new AjaxResponse(AjaxResponse.Type.MESSAGE).setResponse(response);
            ar.addError(I18NUtil.getMessage("IAM.INVALID.REQUEST")).print();
        }
    }

	}
