/*
 * Starts a federated re-authentication from a POST and answers with JSON. It copies the
 * servicename, serviceurl, post, actionid and wms_sid parameters into one JSON object. It then
 * hands that object to the FEDERATED_REAUTH_ENHANCEMENT variant of FederatedActions for the
 * requested provider and returns the URL it builds as redirect_url. If anything throws, it
 * forwards to /linkedaccounts/status instead, with the collected details, the provider and error
 * code 5 set as request attributes.
 */
package com.zoho.accounts.internal.fs;

import com.adventnet.iam.internal.Util;
import com.zoho.accounts.actions.fs.FederatedActions;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class FederatedReauthServlet extends HttpServlet
{
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(FederatedReauthServlet.class.getName());

    protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
    {
        res.setContentType("application/json");
        res.setCharacterEncoding("UTF-8");
        // Declared outside the try, together with providerName, so the catch block can still pass
        // them to the status page.
        JSONObject fsDetails = new JSONObject();
        String providerName = req.getParameter("provider");
        try
        {
            String post = req.getParameter("post");
            String serviceName = req.getParameter("servicename");
            String serviceUrl = req.getParameter("serviceurl");
            String reauthActionID = req.getParameter("actionid");
			String wmsSessionId = req.getParameter("wms_sid");

            // Parameters that Util.isValid rejects are left out, so the provider handler only sees
            // keys the caller actually supplied.
            if (Util.isValid(serviceName))
            	fsDetails.put("servicename", serviceName);
			if (Util.isValid(serviceUrl))
				fsDetails.put("serviceurl", serviceUrl);
			if (Util.isValid(post))
				fsDetails.put("post", post);
			if (Util.isValid(reauthActionID))
				fsDetails.put("actionid", reauthActionID);
			if (Util.isValid(wmsSessionId))
				fsDetails.put("wms_sid", wmsSessionId);

				FederatedActions fedIns = FederatedActions.getInstance(FederatedActions.FederatedActionsImpls.FEDERATED_REAUTH_ENHANCEMENT, req, res, providerName);
				String url = fedIns.initiateFSRequest(fsDetails);

            JSONObject json = new JSONObject();
            json.put("redirect_url", url);
            res.getWriter().write(json.toString());
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE, "GENERAL FEDERATED REAUTH EXCEPTION for the provider : ", e);
			// Holds whatever parameters were copied before the failure, which may be none if the
			// exception came from the first steps.
			req.setAttribute("token_details", fsDetails);
			req.setAttribute("idp", providerName);
        	req.setAttribute("ERROR_CODE", 5);
        	RequestDispatcher rd = req.getRequestDispatcher("/linkedaccounts/status");
        	rd.forward(req, res);
        }
    }

}
