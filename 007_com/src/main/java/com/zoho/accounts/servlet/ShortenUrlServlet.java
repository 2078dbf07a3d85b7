/*
 * Resolves a short-link id to its stored target URL and redirects there while the entry is
 * unexpired. The id is taken from the "i" parameter or else from the request path. An unknown id,
 * an expired entry or any exception ends in a 404, and an expired entry is deleted on the way.
 */
package com.zoho.accounts.servlet;

import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.resource.Criteria;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ShortenUrlServlet extends HttpServlet {
    
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(ShortenUrlServlet.class.getName());
	
	@Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setContentType("text/html");
		try {	
			String hashId = getHashIDFromRequest(request);
			if(hashId != null) {
				SystemResource.ShortenURLURI uri  = SystemResource.getShortenURLURI().getQueryString().setCriteria(new Criteria(SystemResource.RESOURCE.SHORTENURL.SHORTEN_ID,hashId)).build();
				SystemResourceProto.ShortenURL sUrl = uri.GET();
				if( sUrl != null) {
					// Expiry is compared in epoch milliseconds; an entry whose expiry equals the
					// current instant still redirects.
					if(sUrl.getExpiryTime() >= System.currentTimeMillis()) {
						response.sendRedirect(sUrl.getUrl());
						return;
					}
					uri.DELETE();
				}	
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in ShortenUrl servlet", e);
		}
		response.sendError(404);
    }
	
	/**
	 * Example: request URI "/ctx/s/abc" with context path "/ctx" becomes "/s/abc", which splits
	 * into "", "s" and "abc", so "abc" is returned; with fewer than three segments the result is
	 * null.
	 */
	private String getHashIDFromRequest(HttpServletRequest request) {
		String hashId = request.getParameter("i");
		if(hashId != null) {
			return hashId;
		}
		String uri = request.getRequestURI();
		String contextPath = request.getContextPath();
		uri = contextPath != null ? uri.substring(contextPath.length()) : uri;
		String[] splited = uri.split("/");
		return splited.length > 2 ? splited[2] : null;
	}
}
