package com.zoho.accounts.internal;

import com.adventnet.iam.IAMUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Signs client portal users in through the API: tells which client portal a request is made in.
 * A deployment may subclass it to find the portal its own way.
 */
public class ClientUserAPILoginHandler {

	private static final Logger LOGGER = Logger.getLogger(ClientUserAPILoginHandler.class.getName());

	/** The zaid of the client portal of the request: the portal set for the current request. */
	public String getClientPortalZAID(HttpServletRequest request) {
		return IAMUtil.getCurrentClientPortal();
	}

	/** value URL encoded (UTF-8), for a query parameter; null for null. */
	public static String encode(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8"); //No I18N
		} catch (UnsupportedEncodingException e) {
			LOGGER.log(Level.WARNING, "Unable to encode the value", e); //No I18N
			return value;
		}
	}
}
