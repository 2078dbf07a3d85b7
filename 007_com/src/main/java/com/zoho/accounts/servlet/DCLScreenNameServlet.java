/*
 * Internal endpoint that reports, as JSON, whether a screen name exists. doGet matches the name
 * against either the normalized or the raw screen name field, counts matching records and writes
 * is_exist with a success status. Invalid input and exceptions yield a failure status with a
 * status code.
 */
package com.zoho.accounts.servlet;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.AgentResource;
import com.zoho.resource.Criteria;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

@WebServlet("/internal/dcl/screenname")
public class DCLScreenNameServlet extends HttpServlet {
	
	private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = Logger.getLogger(DCLScreenNameServlet.class.getName());
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		// Only the exact string "true" selects normalized matching; any other value or absence
		// matches the raw SCREEN_NAME.
		boolean isNormalized = "true".equals(request.getParameter("is_normalized"));
		String screenName = request.getParameter("screen_name");
		JSONObject respJson = new JSONObject();
		try
		{
			if(IAMUtil.isValid(screenName))
			{
				Criteria criteria;
				if(isNormalized)
				{
					criteria = new Criteria(AgentResource.RESOURCE.NORMALIZEDSCREENNAME.NORMALIZED_SCREEN_NAME, screenName);
				}
				else
				{
					criteria = new Criteria(AgentResource.RESOURCE.NORMALIZEDSCREENNAME.SCREEN_NAME, screenName);
				}
				// Existence is a COUNT query on the normalized screen name resource with the
				// chosen criterion. Any count above zero gives true.
				respJson.put("is_exist", AgentResource.getNormalizedScreenNameURI("__DOUBLE_SLASH_", "__DOUBLE_SLASH_").getQueryString().setCriteria(criteria).build().COUNT() > 0L);
				respJson.put("status", "success");
			}
			else
			{
				respJson.put("code", IAMStatusCode.StatusCode.INVALID_INPUT.getCode());
				respJson.put("status", "failure");
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception occurred while fetching screenname info", e);
			respJson.put("code", IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode());
			respJson.put("status", "failure");
		}
		// This write happens on success, invalid input and exception alike, so every request gets
		// a JSON body.
		response.getWriter().write(respJson.toString());
	}
}
