/*
 * Asks another service, via its "/internal/oauth" endpoint, for extra token claims, cross-org
 * details and custom scopes during OAuth flows. Each public method builds a JSON payload carrying
 * an action ordinal, posts it through getResponse and parses the reply. Errors are logged rather
 * than thrown. getServiceUrl resolves the target service's web URL, and getResponse signs the call
 * with a SystemAuth header and sends the payload as a single "details" form field.
 */
package com.zoho.accounts.internal.oauth2;

import com.adventnet.iam.Service;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.RequestConstants;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.util.CSUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class OAuthCustomClaimsConnector {

	public static final Logger LOGGER = Logger.getLogger(OAuthCustomClaimsConnector.class.getName());

	private static final String CLAIMS = "/internal/oauth";
	
	/**
	 * Posts to integServiceName's endpoint while serviceName travels in the payload; the reply
	 * must be JSON array text. Returns null on a null reply or any failure, including unparsable
	 * text.
	 */
	public static JSONArray getCrossOrgDetails(String integServiceName, String serviceName, String zuid, JSONArray availableOrgs)     {
		try{
		// An unknown service yields a null URL, which is passed on to getResponse as is.
		String serviceUrl = getServiceUrl(integServiceName);
		
		JSONObject details =  new JSONObject();
		
		details.put("zuid", zuid);
		details.put("orgs", availableOrgs);
		details.put("action", AccountsConstants.OAuthAgentHandlerAction.cross_org.getActionOrdinal());
		details.put("serviceName", serviceName);
		String response = getResponse(serviceUrl, details.toString());
        if(response == null){
            return null;
        }
        return new JSONArray(response);
		
		}catch(Exception e){
			LOGGER.log(Level.SEVERE,"Exception while getting custom claims for oauth access token",e);
		}
		return null;
	}

	/**
	 * The reply is discarded and failures are only logged, so callers get no signal of success.
	 */
	public static void handleTokenStatus(String serviceName, String handshakeId, String orgId, int status)     {
		try{
		String serviceUrl = getServiceUrl(serviceName);
		JSONObject details =  new JSONObject();
		
		details.put("handshakeid", handshakeId);
		details.put("status", status);
		details.put("action", AccountsConstants.OAuthAgentHandlerAction.token_status.getActionOrdinal());
		getResponse(serviceUrl, details.toString());
		}catch(Exception e){
			LOGGER.log(Level.SEVERE,"Exception while getting custom claims for oauth access token",e);
		}
	}
	
	public static JSONObject getExtraClaimsForIDToken(String serviceName, String zuid, JSONArray claims, JSONObject serviceBasedConf)     {
		try{
			String serviceUrl = getServiceUrl(serviceName);
			
			JSONObject details =  new JSONObject();
			
			details.put("zuid", zuid);
			details.put("action", AccountsConstants.OAuthAgentHandlerAction.id_token.getActionOrdinal());
			details.put("claims", claims);

			// serv_conf is sent only when the configuration flag "charm.new.agent.change" is on;
			// it defaults to false.
			if((Boolean) AccountsConfiguration.getConfigurationTyped("charm.new.agent.change", false))
			{
				details.put("serv_conf",serviceBasedConf);
			}
			
			String response = getResponse(serviceUrl, details.toString());
	        if(response == null){
	            return null;
	        }
	        return new JSONObject(response);
			
			}catch(Exception e){
				LOGGER.log(Level.SEVERE,"Exception while getting custom claims for id token",e);
			}			
			return null;
	}
	
	/**
	 * The flag picks the payload shape: on sends all of serviceConfs as serv_conf; off sends only
	 * its extraUserInput string as launch. org.json drops a key put with null, so launch is absent
	 * when serviceConfs is null. Returns null on a null reply or any failure.
	 */
	public static JSONObject getExtraClaimsForOAuthAccessToken(String serviceName, JSONObject serviceConfs, String clientId, String zuid, JSONArray claims)
	{
		try{
		String serviceUrl = getServiceUrl(serviceName);
		
		JSONObject details =  new JSONObject();
		
		details.put("zuid", zuid);
		details.put("action", AccountsConstants.OAuthAgentHandlerAction.access_token.getActionOrdinal());
		details.put("client_id", clientId);
        details.put("claims", claims);
        
        if((Boolean) AccountsConfiguration.getConfigurationTyped("charm.new.agent.change", false)) 
        {
        	details.put("serv_conf",serviceConfs);
        }
        else
        {
        	details.put("launch", serviceConfs != null ? serviceConfs.optString("extraUserInput") : null);
        }
        
        String response = getResponse(serviceUrl, details.toString());
        if(response == null){
            return null;
        }
        return new JSONObject(response);
        
        }catch(Exception e){
        	LOGGER.log(Level.SEVERE,"Exception while getting custom claims for oauth access token",e);
        }
		
		return null;
	}


	/**
	 * The reply is read as comma-separated scope names; trim strips only the outer whitespace, so
	 * "a, b" gives "a" and " b". Any failure, including a null reply, returns the input scopes
	 * unchanged.
	 */
	public static String[] getCustomScopes(String serviceName, String[] scopes) {
		try{
			String serviceUrl = getServiceUrl(serviceName);
			
			JSONObject details = new JSONObject();
			
			details.put("scope", new JSONArray(Arrays.asList(scopes)));
			details.put("action", AccountsConstants.OAuthAgentHandlerAction.custom_scopes.getActionOrdinal());
			
	        String response = getResponse(serviceUrl, details.toString());
	        
	        return response.trim().split(",");
	        
	        }catch(Exception e){
	        	LOGGER.log(Level.SEVERE,"Exception while getting custom scopes",e);
	        }
			return scopes;
		
		
	}
	
	/**
	 * Returns the service's web URL with CLAIMS appended, or null when no service has that name.
	 */
	private static String getServiceUrl(String serviceName)
	{
		Service service= Util.SERVICEAPI.getService(serviceName);
		if(service != null)
			return service.getWebUrl()+CLAIMS;
		
		return null;
	}
	
	/**
	 * The header value is "SystemAuth " followed by SecurityUtil's signature, and the payload is
	 * URL-encoded into the form field "details". The full payload and reply are logged at INFO
	 * level.
	 */
	private static String getResponse(String serviceUrl,String params) throws  Exception{
		Map<String, String> headers = new HashMap<String, String>();
		 StringBuilder authHeader = new StringBuilder("SystemAuth ").append(SecurityUtil.sign());
		 headers.put(RequestConstants.HEADER_NAME.SYSTEM_AUTHORIZATION.getValue(),authHeader.toString());
	     String response=CSUtil.connectAndPost(serviceUrl, "details="+IAMEncoder.encodeURL(params), headers);
	     LOGGER.log(Level.INFO, "response received from service url {0},  params {1}, response {2}", new Object[]{serviceUrl,params,response});
	     return response;
	}
	
	
}
