package com.zoho.accounts;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Cross-origin calls of the sign-in and sign-up pages from the program's own domains: which
 * origins are trusted, the CORS headers for them, and the body of the answer.
 */
public class CrossDomainUtil {

	private static final Logger LOGGER = Logger.getLogger(CrossDomainUtil.class.getName());

	private CrossDomainUtil() {
	}

	/**
	 * Trusted: an http(s) origin on the request's own host, or on a domain that matches the
	 * program's domain pattern (zoho.domain.pattern).
	 */
	public static boolean isTrustedOrigin(HttpServletRequest request, String origin) {
		if(origin == null || origin.isEmpty()) {
			return false;
		}
		try {
			URI uri = new URI(origin);
			String host = uri.getHost();
			if(host == null || !("https".equalsIgnoreCase(uri.getScheme()) || "http".equalsIgnoreCase(uri.getScheme()))) { //No I18N
				return false;
			}
			if(host.equalsIgnoreCase(request.getServerName())) {
				return true;
			}
			return Pattern.compile(AccountsConfiguration.getConfiguration("zoho.domain.pattern", ".*\\.zoho.com")).matcher(host.toLowerCase()).matches(); //No I18N
		}
		catch(URISyntaxException e) {
			LOGGER.log(Level.INFO, "Invalid origin {0}", origin); //No I18N
			return false;
		}
	}

	/** The request's Origin when it is trusted, else null. */
	public static String getOriginForCORS(HttpServletRequest request) {
		String origin = request.getHeader("Origin"); //No I18N
		return isTrustedOrigin(request, origin) ? origin : null;
	}

	/** Lets a trusted origin read the answer, with its cookies. */
	public static void setAccessControlHeaders(HttpServletRequest request, HttpServletResponse response) {
		String origin = getOriginForCORS(request);
		if(origin == null) {
			return;
		}
		request.setAttribute("zoho_cors_trusted_origin", origin); //No I18N
		response.setHeader("Access-Control-Allow-Origin", origin); //No I18N
		response.setHeader("Access-Control-Allow-Headers", "Content-Type"); //No I18N
		response.setHeader("Access-Control-Allow-Methods", "GET, POST, OPTIONS"); //No I18N
		response.setHeader("Access-Control-Allow-Credentials", "true"); //No I18N
		response.setHeader("Access-Control-Max-Age", "172800"); //No I18N
	}

	/** A browser's preflight: OPTIONS asking which method the real call may use. */
	public static boolean isPreflightedRequest(HttpServletRequest request) {
		return "OPTIONS".equalsIgnoreCase(request.getMethod()) && request.getHeader("Access-Control-Request-Method") != null; //No I18N
	}

	/**
	 * The body to write for a call that may come from another origin: the CORS headers are set
	 * for a trusted one, and the body is sent as plain text or as JSON.
	 */
	public static String getResponse(HttpServletRequest request, HttpServletResponse response, String body, boolean isPlainText) {
		setAccessControlHeaders(request, response);
		response.setContentType(isPlainText ? "text/plain;charset=UTF-8" : "application/json;charset=UTF-8"); //No I18N
		return body;
	}
}
