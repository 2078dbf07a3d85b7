/*
 * Checks the state parameter of a portal federated login, stores it in a cookie and redirects to
 * the redirecturl parameter. The state counts as valid only when its encrypted form keys a
 * non-empty entry in the client cache; otherwise invalid_request is thrown. When a portal ZAID is
 * current, the stored state is prefixed with the ZAAID, or else the ZAID, and a dot. Any
 * exception, including a missing state, is logged and redirected to the client error page.
 */
package com.zoho.accounts.webclient.servlet;

import com.adventnet.iam.CryptoUtil;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.util.ClientPortalUtil;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PortalIDPIntermediate extends HttpServlet
	{
	private static final long serialVersionUID = 1L;
	public static final Logger LOGGER = Logger.getLogger(PortalIDPIntermediate.class.getName());

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
		{
		doPost(request, response);
		}
	
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException
		{
		try
			{
			String state  = request.getParameter("state");
			String providerName  = request.getParameter("provider");
			String redirectUrl  = request.getParameter("redirecturl");
			String isFromNewSignin = request.getParameter("fromnewsignin");

			String zaid = ClientPortalUtil.getCurrentZAID();
			String zaaid = ClientPortalUtil.getCurrentZAAID();
			boolean isValidRequest = false;

			if(Util.isValid(state))
				{
				// The key is built from the encrypted state, so only a state already registered
				// under that key passes. The cached value is checked only for validity.
				MemCacheKey key = MemCacheConstants.getPortalFederatedLoginDigestKey(CryptoUtil.encrypt("iamsecret", state));
				String cacheObj = Util.cacheInternalAPI.getCache(MemCacheConstants.CLIENT, key);
				isValidRequest = Util.isValid(cacheObj);
				}
			
			if(!isValidRequest)
				{
				throw new OAuthException(OAuthException.OAuthErrorCode.invalid_request);
				}
			
			if(Util.isValid(zaid))
				{
				// For example, with ZAID 100, no ZAAID and state abc, the cookie value is 100.abc.
				// With ZAAID 200 it is 200.abc.
				state = Util.isValid(zaaid) ? (zaaid+"."+state) : (zaid+"."+state); 
				}
			
			// The cookie name has no suffix only when the provider matches this fixed name
			// ignoring case and fromnewsignin is not exactly true. Otherwise the ZAID is appended,
			// giving fs_tmpcook100 for ZAID 100.
			if(providerName.equalsIgnoreCase("ZOHO") && !"true".equals(isFromNewSignin))
				{
				IAMUtil.addCookie(response, "fs_tmpcook", state, request.getServerName(), -1, true, true);
				}
			else
				{
				IAMUtil.addCookie(response, "fs_tmpcook"+zaid, state, request.getServerName(), -1, true, true);
				}
			
			response.sendRedirect(redirectUrl);
			return;
			}
		catch(Exception e)
			{
			LOGGER.log(Level.WARNING, "Exception in IDP Intermeditate page", e);
			response.sendRedirect("/accounts/clienterror");
			return;
			}
		}
	}
