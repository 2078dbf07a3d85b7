/*
 * Answers a POST with the caller's country name, country code and ISD code as a JSON object,
 * looked up from the request's remote address. If no IP info is found, the body is an empty object
 * "{}". If any step throws, the exception is logged and this method writes nothing.
 */
package com.zoho.accounts.external;

import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.accounts.phone.SMSUtil;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class PublicAPIs extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(PublicAPIs.class.getName());

	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

		try {
			IPInfo ipInfo = IPInfo.getIPInfo(req.getRemoteAddr());//To get client addr from request object(only this one is required here)
			JSONObject jobj = new JSONObject();
			if(ipInfo != null)
			{
				jobj.put("country_name", ipInfo.getCountryName());
				jobj.put("country_code", ipInfo.getCountryCode());
				// The ISD code comes from the same country code returned by the IP lookup.
				jobj.put("isd_code", SMSUtil.getISDCode(ipInfo.getCountryCode()));
			}

			res.setContentType("application/json;charset=utf-8");
			res.getWriter().print(jobj.toString());
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while getting IP info from remote IP address", e);
		}
	}
}
