/*
 * Asks other services about OAuth matters through a signed server-to-server POST. Each public
 * method builds a JSON request with an action ordinal and its own fields, then sends it through
 * getResponse to the target service's web URL plus "/internal/oauth". It reads the reply as a JSON
 * array, a JSON object, a boolean or a comma list. Every failure is logged and turned into a
 * fallback value (null, false or the given scopes) instead of being thrown, so callers must handle
 * those values.
 */
package com.zoho.accounts.internal.oauth2;

import com.adventnet.iam.Service;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.RequestConstants;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.CSUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class OAuthCustomClaimsConnector  {

    public static final Logger LOGGER =Logger.getLogger(OAuthCustomClaimsConnector.class.getName()); 
    
    private static final String CLAIMS = "/internal/oauth";


    /**
     * The request goes to integServiceName, while serviceName travels in the body as the asking
     * service; env is sent only when that service's configuration enables
     * "enable.env.param.in.cross.org", which defaults to false.
     */
    public static JSONArray getCrossOrgDetails(String integServiceName, String serviceName, String zuid,JSONArray availableOrgs, int env){
        try{
            String serviceUrl = getServiceUrl(integServiceName);
            JSONObject details = new JSONObject();
            details.put("zuid", zuid);
            details.put("orgs", availableOrgs);
            details.put("action", AccountsConstants.OAuthAgentHandlerAction.cross_org.getActionOrdinal());
            details.put("serviceName", serviceName);
            if(Boolean.parseBoolean(AppConfiguration.getConfiguration(integServiceName, "enable.env.param.in.cross.org", "false"))){
                details.put("env", env);
            }
            String response = getResponse(serviceUrl, details.toString());
            if(response == null){
                return null;
            }
            return new JSONArray(response);
        } catch(Exception e){
            LOGGER.log(Level.SEVERE,"Exception while getting custom claims for oauth access token",e);

        }

        return null;
    }

    /**
     * Tells the service the token status of a handshake; the reply is ignored, and errors are only
     * logged.
     */
    public static void handleTokenStatus(String serviceName, String handshakeId,String orgId,int status){
        try{
            String serviceUrl = getServiceUrl(serviceName);
            JSONObject details = new JSONObject();
            details.put("handshakeid", handshakeId);
            details.put("status", status);
            details.put("action", AccountsConstants.OAuthAgentHandlerAction.token_status.getActionOrdinal());
            getResponse(serviceUrl, details.toString());
        } catch(Exception e){
            LOGGER.log(Level.SEVERE,"Exception while getting custom claims for oauth access token",e);
        }
    }
    public static JSONObject getExtraClaimsForIDToken(String serviceName,String zuid,JSONArray claims, JSONObject serviceBasedConf,String clientId){
       try{
            String serviceUrl = getServiceUrl(serviceName);
            JSONObject details = new JSONObject();
            details.put("zuid", zuid);
            details.put("action", AccountsConstants.OAuthAgentHandlerAction.id_token.getActionOrdinal());
            details.put("claims", claims);
            details.put("client_id", clientId);
            details.put("serv_conf", serviceBasedConf);
            // A null reply gives null; a reply that is not a JSON object throws inside the try, is
            // logged, and also gives null.
            String response = getResponse(serviceUrl, details.toString());
            if(response == null){
                return null;
            }
            return new JSONObject(response);
        } catch(Exception e){
            LOGGER.log(Level.SEVERE,"Exception while getting custom claims for id token",e);

        }
        return null;
    }
    public static JSONObject getExtraClaimsForOAuthAccessToken(String serviceName,JSONObject serviceConfs,String clientId,String zuid,JSONArray claims)
    {
        try{
            String serviceUrl = getServiceUrl(serviceName);
    
            JSONObject details = new JSONObject();
            details.put("zuid", zuid);
            details.put("action", AccountsConstants.OAuthAgentHandlerAction.access_token.getActionOrdinal());
            details.put("client_id", clientId);
            details.put("claims", claims);
            details.put("serv_conf",serviceConfs);
            // Same reply handling as the ID token call: null or unparseable replies end as null.
            String response = getResponse(serviceUrl, details.toString());
            if(response == null)
            {
                return null;
            }
            return new JSONObject(response);
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE,"Exception while getting custom claims for oauth access token",e);

        }
        return null;
    }
    
    /**
     * Any failure, including a null reply, returns the input scopes unchanged.
     */
    public static String[] getCustomScopes(String serviceName,String[] scopes)
    {
       try{
            String serviceUrl = getServiceUrl(serviceName);
           
            JSONObject details = new JSONObject();
            details.put("scope", new JSONArray(Arrays.asList(scopes)));
            details.put("action", AccountsConstants.OAuthAgentHandlerAction.custom_scopes.getActionOrdinal());
            String response =  getResponse(serviceUrl, details.toString());
            // The reply is read as a comma list: "a,b" gives {"a","b"}, but "a, b" keeps the space
            // in " b", since only the whole reply is trimmed.
            return response.trim().split(",");
        } catch(Exception e){
            LOGGER.log(Level.SEVERE,"Exception while getting custom scopes",e); 
        }
       
        return scopes;
    }
    public static boolean getSessionStatus(String serviceName,String sessionId,String zuid,String deviceId){
        try{
            String serviceUrl = getServiceUrl(serviceName);
  
            JSONObject details = new JSONObject();
            details.put("action", AccountsConstants.OAuthAgentHandlerAction.session_id_status.getActionOrdinal());
   
            details.put("sessionId", sessionId);
            details.put("zuid", zuid);
            details.put("deviceId", deviceId);
            String response =  getResponse(serviceUrl, details.toString());

            if(response == null){
                return false;
            }
            // Only a reply of "true" in any letter case, after trimming, counts as an active
            // session; anything else, or an error, gives false.
            return Boolean.parseBoolean(response.trim());
        } catch(Exception e){
            LOGGER.log(Level.SEVERE,"Exception while getting session status",e);
        }
            return false;
    }

    public static boolean isValidDevice(String serviceName,String zid,String deviceId){
        try{
            String serviceUrl = getServiceUrl(serviceName);
            JSONObject details = new JSONObject();
            details.put("action", AccountsConstants.OAuthAgentHandlerAction.device_id_validation.getActionOrdinal());
            details.put("orgId", zid);
            details.put("deviceId", deviceId);
            String response =  getResponse(serviceUrl, details.toString());

            if(response == null){
                return false;
            }
            // Uses the same reply rule as getSessionStatus, so only a trimmed "true" validates the
            // device.
            return Boolean.parseBoolean(response.trim());
        } catch(Exception e){
            LOGGER.log(Level.SEVERE,"Exception while getting session status",e);
        }
            return false;
    }
    
    /**
     * Looks up the service by name and appends the fixed path, so web URL W becomes W +
     * "/internal/oauth"; an unknown service gives null.
     */
    private static String getServiceUrl(String serviceName)
    {
        Service service = Util.SERVICEAPI.getService(serviceName);
       
        if (service != null)
        {
            String url = new StringBuilder().append(service.getWebUrl()).append(CLAIMS).toString();
            return url;
        }
       
        return null;
    }
    
    private static String getResponse(String serviceUrl, String params ) throws Exception
    {
        Map<String,String > headers = new HashMap<String, String>();
        // A new SystemAuth signature is made for each call, and the JSON is URL-encoded into a
        // single form field named details.
        String authHeader = new StringBuilder("SystemAuth ").append(SecurityUtil.sign()).toString();
        headers.put(RequestConstants.HEADER_NAME.SYSTEM_AUTHORIZATION.getValue(), authHeader);
        String response = CSUtil.connectAndPost(serviceUrl, "details="+IAMEncoder.encodeURL(params),headers);
        LOGGER.log(Level.INFO, "response received from service url {0},  params {1}, response {2}", new Object[]{serviceUrl,params,response});
        return response;
    }
    

 
}
