/*
 * Connects the OAuth flow to an external service, found by its registered name, for scope lookup
 * and the application-based check. Both calls build the service's web URL plus a path. They sign a
 * system authorization header, send the scope as form parameters, parse the JSON reply and log it.
 * Any failure is logged and turned into a null map or a false result, so callers never see an
 * exception.
 */
package com.zoho.accounts.internal.oauth2;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.RequestConstants;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.util.CSUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class CharmServiceOAuthRefactor implements CustomServiceOAuthRefactor {

	public static final Logger LOGGER = Logger.getLogger(CharmServiceOAuthRefactor.class.getName());
	public static final String CHARMSERVICENAME = "charmhealth";
	public static final String SCOPEFETCHURL = "/fhir/scopefetch";
	
	public static final String APPLICATIONBASEDURL = "/fhir/applicationBased";
	public static final String FHIRNAME = "fhir";
	
	@Override
	public String getServiceName()
	{
		// Matches CHARMSERVICENAME, the name the URL lookup uses.
		return "charmhealth";
	}
	
	@Override
	public  Map<String, Object> getCustomScopes(String scopes, HttpServletRequest request) {
		// A null scope ends the call before any network request; callers get null, the same as a
		// failed call.
		if(scopes == null)
		{
			return null;
		}
		try
		{
			String serviceUrl  = getServiceUrl(CHARMSERVICENAME, SCOPEFETCHURL);
			Map<String, String> headers = new HashMap<>();
			// The header value is the literal "SystemAuth " followed by SecurityUtil.sign(), and
			// it is built fresh on each call.
			String authHeader =  new StringBuilder( "SystemAuth " ).append( SecurityUtil.sign() ).toString();
			headers.put(RequestConstants.HEADER_NAME.SYSTEM_AUTHORIZATION.getValue(), authHeader);

			// The scope string is URL-encoded as a whole, so spaces or commas in it reach the
			// service as one parameter.
			String params = new StringBuilder("scope=").append(IAMEncoder.encodeURL(scopes)).toString();
			String response = CSUtil.connectAndPost(serviceUrl, params, headers);
			LOGGER.log(Level.INFO, "response received from service url {0},  params {1}, response {2}", new Object[] {serviceUrl,params,response});
			JSONObject jobj = new JSONObject(response);
			// Each top-level key of the JSON reply becomes a map entry, and nested objects come
			// out as maps and lists.
			return jobj.toMap();
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while getting response from service", e);
		}
		return null;
	}
	
	@Override
	public boolean isApplicationBased(String scopes)
	{
		try
		{
			String serviceUrl  = getServiceUrl(CHARMSERVICENAME, APPLICATIONBASEDURL);
			Map<String, String> headers = new HashMap<>();
			String authHeader =  new StringBuilder( "SystemAuth " ).append( SecurityUtil.sign() ).toString();
			headers.put(RequestConstants.HEADER_NAME.SYSTEM_AUTHORIZATION.getValue(), authHeader);
			// Unlike the scope fetch, this also sends the current request's ticket, encoded the
			// same way.
			String params = new StringBuilder("scope=").append(IAMEncoder.encodeURL(scopes)).append("&ticket=").append(IAMEncoder.encodeURL(IAMUtil.getCurrentTicket())).toString();
			String response = CSUtil.connectAndPost(serviceUrl, params, headers);
			LOGGER.log(Level.INFO, "response received from service url {0},  scope {1}, response {2}", new Object[] {serviceUrl,scopes,response});
			JSONObject jobj = new JSONObject(response);
			// optBoolean yields false when "status" is absent or not boolean-like, so a reply
			// without it means not application-based.
			return jobj.optBoolean("status");
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while getting response from service", e);
		}
		return false;
	}
	
	private static String getServiceUrl(String serviceName,String uriPath)
	{
		// Returns null when no service is registered under the name; the caller's try block then
		// handles the failed post.
		Service service = Util.SERVICEAPI.getService(serviceName);
		if(service != null)
		{
			return service.getWebUrl()+uriPath;
		}
		return null;
	}
	

	
	@Override
	public boolean setErrorStatusCodes(int cType)
	{
		// Only clients whose type maps to the EXTERNAL category get true; every other category
		// gets false.
		if(AccountsConstants.OAuthClientCategory.getOAuthClientCategory(cType) == AccountsConstants.OAuthClientCategory.EXTERNAL)
		{
			return true;
		}
		return false;
	}
	
	@Override
	public boolean setScopeSelection()
	{
		return true;
	}

}
