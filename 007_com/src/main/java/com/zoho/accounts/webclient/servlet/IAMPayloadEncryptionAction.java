/*
 * Serves JavaScript built from the payload-encryption template. The script tells the client
 * whether payload encryption is on, whether the time criteria apply, and where to fetch the public
 * key. The headers turn off caching so the client picks up changes to these settings.
 */
package com.zoho.accounts.webclient.servlet;

import com.adventnet.iam.internal.Util;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.iam.security.IAMPayloadEncryptionProvider;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class IAMPayloadEncryptionAction extends HttpServlet {

	private static final long serialVersionUID = -7470193930014332155L;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Map<String,Object> tagMap= new HashMap<String,Object>();
		tagMap.put("isEncryptionEnabled",Util.isPayloadEncryptionEnabled());
		tagMap.put("encWithTimeStamp",IAMPayloadEncryptionProvider.isEncryptionTimeCriteriaEnabled());
		// The key URL is built from the request URI prefix plus a fixed path.
		String publicKeyFetchURL= DataHandler.getInstance().getRequestUriPrefix()+"/getPayloadEncryptionPublicKey";
		tagMap.put("accountsPublicKeyURL", publicKeyFetchURL);	
		response.setContentType("text/javascript");
		// No-cache headers plus an Expires date in the past keep the browser from reusing a stale
		// copy.
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-cache");
		response.setDateHeader("Expires", 1);
		TemplateLoader.loadScreenContent(request, AccountsInternalConst.ScreenFileTemplate.PAYLOAD_ENCRYPTION, tagMap,response.getWriter());
	}

}
