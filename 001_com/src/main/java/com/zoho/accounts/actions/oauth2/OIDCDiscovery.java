/*
 * Serves OpenID Connect discovery documents as JSON and caches one per key. The key is the client
 * portal id, else the org context, else "Zoho". The map is created lazily under a class lock. Each
 * key is built under a lock on its interned string, so concurrent requests for one key build it
 * once. doGet takes the org context from the request path when an app account id is present. It
 * answers 404 when no document exists.
 */
package com.zoho.accounts.actions.oauth2;

import com.adventnet.iam.internal.filter.OIDCFilter;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.OIDCConstants.DiscoveryEnum;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class OIDCDiscovery extends HttpServlet {

	private static final long serialVersionUID = -5245163476892796292L;
	
	private static final Logger LOGGER = Logger.getLogger(OIDCDiscovery.class.getName());
	/**
	 * Holds cached documents, plus null entries for org contexts without OIDC. A stored null reads
	 * the same as an absent key, so such keys pass through the locked path again.
	 */
	private static Map<String ,JSONObject> mappings =null;

	public static JSONObject getDiscoveryInstance(String clientPortalID, String orgContext) {
		
		String uniqueId = clientPortalID != null ? clientPortalID : orgContext != null ? orgContext : "Zoho";
		
		if(mappings == null)
		{
			synchronized (OIDCDiscovery.class) {
				if(mappings == null)
				{
					mappings = new HashMap<String, JSONObject>();
				}
			}
		}
		if(mappings.get(uniqueId) != null)
		{
			return mappings.get(uniqueId);
		}
		else
		{
			synchronized(uniqueId.intern()) {
				if(mappings.get(uniqueId) != null)
				{
					return mappings.get(uniqueId);
				}
				// Only an org context is checked for OIDC being enabled on the current app
				// account; portal and default keys always get a document.
				if(orgContext != null && !OAuth2Util.checkOIDCEnabled(OIDCFilter.getAppAccountId()))
				{
					mappings.put(uniqueId, null);
					return null;
				}
				else
				{
					JSONObject jobj = new JSONObject();
					// Each discovery entry adds a URL for this portal or org, a value list, or a
					// boolean, according to its type; any other type adds nothing.
					for (DiscoveryEnum discKey : DiscoveryEnum.values()) {
						switch (discKey.getDiscoveryType()) {
						case url:
							jobj.put(discKey.name(),discKey.getUrl(clientPortalID, orgContext));
							break;
						case values:
							jobj.put(discKey.name(),discKey.getValues());
							break;
						case values_boolean:
							jobj.put(discKey.name(),discKey.getBoolean());
							break;
						default:
							break;
						}
					}
					mappings.put(uniqueId, jobj);
					return jobj;
				}
			}
		}
	}
	
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String appAccountId = OIDCFilter.getAppAccountId();
		String appAccountMeta = null;
		if(appAccountId != null)
		{
			// The path after the context path is split on "/", and its leading slash yields an
			// empty first element. For example, "/oidc/acme/x" gives ["", "oidc", "acme", "x"], so
			// index 2 is "acme".
			String uri = request.getRequestURI().substring(request.getContextPath().length());
			String[] uriSplit = uri.split("/");
			appAccountMeta = uriSplit[2];
		}
		JSONObject output = getDiscoveryInstance(null, appAccountMeta);
		if(output == null) {
			response.setStatus(404);
			return;
		}
		response.setContentType("application/json;charset=utf-8");
		response.getWriter().print(output.toString());
	}
}
