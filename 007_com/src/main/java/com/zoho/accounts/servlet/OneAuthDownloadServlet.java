/*
 * Renders the OneAuth download page and passes the isZohoCN flag to the template. For a reverse
 * sign-in QR type, it also passes the type stored in the optional cache pool under the code
 * parameter.
 */
package com.zoho.accounts.servlet;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.templateengine.TemplateLoader;

import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class OneAuthDownloadServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(OneAuthDownloadServlet.class.getName());
	
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			HashMap<String, Object> rootMap = new HashMap<String, Object>();
			if(AccountsInternalConst.QRType.getQRType(IAMUtil.getInt(request.getParameter("qrtype"))) == AccountsInternalConst.QRType.REV_SIGNIN) {
				JSONObject data = Util.convertToJson(Util.cacheInternalAPI.getCache(MemCacheConstants.getOptionalPool(), MemCacheConstants.getReverseSigninKey(request.getParameter("code"))));
				if(data != null) {
					// When the cached entry holds a valid wmsId, an OAInstall message is pushed to
					// it before the page renders.
					if(IAMUtil.isValid(data.optString("wmsId"))) {
						AccountsSetup.getInstance().sendCustomMessage(data.optString("wmsId"), "OAInstall");
					}
					// The type falls back to -1 when the cached entry lacks it, and with no cache
					// entry the key is left out of the map.
					rootMap.put("type", data.optInt("type", -1));
				}
			}
			rootMap.put("isZohoCN", Util.isZohoCN());
			TemplateLoader.loadScreenContent(request, response, AccountsInternalConst.ScreenFileTemplate.ONEAUTH_DOWNLOAD, rootMap);
		}catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception while rendering oneauth download webpage", e);
			// Failures are logged and rethrown as IOException, so unlike the other servlets here
			// the container sees the error.
			throw new IOException(e);
		}
	}
}
