/*
 * Base class for OpenID Connect identity-provider handlers, covering the whole login round trip.
 * getInstance picks the implementation from the request URI. generateOIDCRequestDetails and
 * generateOIDCRequestURL build the outgoing authorization request with its state.
 * getUserResponseFromIDP later exchanges the returned code for tokens, verifies the ID token and
 * maps its claims through getUserDetails. Subclasses supply the provider configuration, redirect
 * URI, identity provider, JIT setting, mode check and signup handling. One piece of state is
 * shared: the token response stored by getUserResponseFromIDP, which getPayloadDetails exposes.
 */
package com.zoho.accounts.internal.oidc;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OIDCAuthentication;
import com.adventnet.iam.OIDCAuthentication.TokenAuthMethod;
import com.adventnet.iam.OIDCCustomAttribute.OIDCFieldName;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.IdentityProvider;
import com.zoho.accounts.DecodedJWT;
import com.zoho.accounts.DefaultJWTVerifier;
import com.zoho.accounts.JWT;
import com.zoho.accounts.actions.fs.FederatedActions.FederatedActionsImpls;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.iam2.rest.RestProtoUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OIDCHandler
{
    public static final Logger LOGGER = Logger.getLogger(OIDCHandler.class.getName());

	/**
	 * Per instance and replaced each time getUserResponseFromIDP posts to the token endpoint, even
	 * when the response carries no id_token or cannot be parsed.
	 */
	private JSONObject payloadDetails;

	/**
	 * Paths without "/signin/oidc/" or "/oidcauthrequest" get the built-in handler for the named
	 * provider. Paths with either marker need a "<id>/<oidcId>" tail to get a custom handler. An
	 * empty URI, or a marked path with no slash after the marker, throws U137.
	 */
	public static OIDCHandler getInstance(HttpServletRequest request, String serviceName, String provider) throws IAMException {
	    String requestURI = request.getRequestURI();
	    if(IAMUtil.isValid(requestURI)){
            if(!requestURI.contains("/signin/oidc/") && !requestURI.contains("/oidcauthrequest")){
                return new ZohoOIDCHandler(serviceName, IdentityProvider.valueOfString(provider));
            }
            String baseURI = request.getRequestURI().contains("/oidcauthrequest") ? "/oidcauthrequest/" : "/signin/oidc/";
            // Keeps only what follows the marker: "/signin/oidc/123/abc" becomes "123/abc", giving
            // zoid "123" and requestOIDCId "abc". Everything after the first slash, such as
            // "abc/def", becomes the OIDC id.
            requestURI = requestURI.substring(requestURI.indexOf(baseURI) + baseURI.length(), requestURI.length());
            int index = requestURI.indexOf("/");
            if(index != -1){
                String zoid = requestURI.substring(0, requestURI.indexOf("/"));
                String requestOIDCId = requestURI.substring( requestURI.indexOf("/") + 1, requestURI.length());
                if(ClientPortalUtil.isClientServer()){
                    String zaaid = zoid;
                    // On a client server the first segment is first read as a ZAAID and mapped to
                    // its ZAID; when no mapping exists, the segment itself is used as the ZAID and
                    // the ZAAID is null.
                    String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
                    if(!IAMUtil.isValid(zaid)){
                        zaid = zaaid;
                        zaaid = null;
                    }
                    return new CustomOIDCHandler(zaid,zaaid, requestOIDCId);
                }
                return new CustomOIDCHandler(zoid, null, requestOIDCId);
            }
        }
        throw new IAMException(IAMException.IAMErrorCode.U137);
    }
	/**
	 * Each known OIDC field is looked up by its default claim name, converted to a string, and
	 * kept under its own field key only if it passes that field's validation. Claims with no
	 * matching field are dropped.
	 */
	public JSONObject getUserDetails(JSONObject userInfo)
	{
        JSONObject userDetailsJson = new JSONObject();

        try
        {
            Object obj = null;
            for (OIDCFieldName oidcFieldName : OIDCFieldName.values())
            {
                obj  = userInfo.opt(oidcFieldName.geDefaultAttrName());
                if (obj != null)
                {
                    String oidcFieldValue = String.valueOf(obj);
                    if(oidcFieldName.validateFieldValue(oidcFieldValue))
                    {
                        userDetailsJson.put(oidcFieldName.getFieldKey(), oidcFieldValue);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // An exception stops the loop, but fields already copied are still returned.
            LOGGER.log(Level.WARNING, "Exception while associating JIT Attribute with IDP Response", e);
        }

        // "verified" mirrors "email_verified" and is empty when that field was not kept.
        userDetailsJson.put("verified", userDetailsJson.optString("email_verified"));
        return userDetailsJson;
    }
    
	/**
	 * Collects the request values that must survive the provider round trip;
	 * generateOIDCRequestURL packs them into the state. Optional parameters are added only when
	 * non-empty, and "post" only when it parses as true.
	 */
	public JSONObject generateOIDCRequestDetails(HttpServletRequest request){
        String serviceName = request.getParameter("servicename");
        String serviceUrl = request.getParameter("serviceurl");
        String mdmToken = request.getParameter("token");
        String iam_ovtt = request.getParameter("iam_ovtt");
        String mobClientParam = request.getParameter("IAM_CID");
        String referrer = request.getHeader("Referer");
        String actionId = request.getParameter("actionid");

        JSONObject oidcDetails = new JSONObject();
        
        if(IAMUtil.isValid(serviceName)){
        	oidcDetails.put("servicename", serviceName);
        }
        if(IAMUtil.isValid(serviceUrl)){
        	oidcDetails.put("serviceurl", serviceUrl);
        }
        if(IAMUtil.isValid(mdmToken)){
        	oidcDetails.put("mdmToken", mdmToken);
        }
        if(IAMUtil.isValid(iam_ovtt)){
        	oidcDetails.put("iam_ovtt", iam_ovtt);
        }
		
		IdentityProvider idp = getIdentityProvider();
		if(idp != null){
			oidcDetails.put("provider", idp.name().toLowerCase());
			oidcDetails.put("zoho.idp", idp.getDomain());
		}
        
        if(IAMUtil.isValid(mobClientParam)){
            oidcDetails.put("IAM_CID", mobClientParam);
        }
        
        if(IAMUtil.isValid(actionId)){
            oidcDetails.put("actionid", actionId);
        }
        
        if(Boolean.parseBoolean(request.getParameter("post"))){
			oidcDetails.put("post", true);
		}
        
        // Referrer is always set, taken as the domain of the Referer header.
        oidcDetails.put("referrer", IAMUtil.getDomain(referrer));
        
        return oidcDetails;
	}
	
	/**
	 * Returns null when the identity provider, action or provider configuration is missing.
	 * Otherwise it builds an authorization-code request whose state encodes the lowercase provider
	 * name, the action and oidcDetails; the servlet reads the provider and handler ID back from
	 * that state.
	 */
	public String generateOIDCRequestURL(HttpServletRequest request,FederatedActionsImpls impls, JSONObject oidcDetails) throws IAMException{
		String redirectURI;
		IdentityProvider idp = getIdentityProvider();
		
		OIDCAuthentication oidcAuth = getOIDCAuthentication();
		if(idp == null || impls == null || oidcAuth == null){
			return null;
		}
		
		redirectURI = oidcAuth.getAuthorizationURL();
		
		StringBuilder url = new StringBuilder(redirectURI)
		.append("?client_id=").append(oidcAuth.getClientId())
		.append("&response_type=").append("code")
		.append("&redirect_uri=").append(Util.encode(getRedirectURI(request)))
		.append("&state=").append(FSConsumerUtil.getState(idp.name().toLowerCase(), impls, oidcDetails));
		
		return url.toString();
	}
	
	public abstract OIDCAuthentication getOIDCAuthentication() throws IAMException;
	
	public abstract String getRedirectURI(HttpServletRequest request);

    public abstract StatusCode isCurrentModeAllowedForUser(User user) throws IAMException;

    /**
     * Null means no objection; the servlet continues only on null, so overrides must return null
     * to allow the login.
     */
    public StatusCode validateOIDCAuthentication(HttpServletRequest request) throws IAMException
	{
		return null;
	}

	public JSONObject handleIDPInitedRequest(HttpServletRequest request, HttpServletResponse response) throws IAMException
	{
		return null;
	}
	
	public abstract boolean isJITProvisioningEnabled();	
	
	public JSONObject getOIDCSessionData(String sessionId, String email)
	{
		return null;
	}
	
	public abstract IdentityProvider getIdentityProvider();
	
	public abstract void handleOIDCSignupOrAssociate(HttpServletRequest request, HttpServletResponse response, Map<String, String> userDetails, JSONObject oidcDetails, SignInParams loginParams) throws Exception;
	
	/**
	 * Runs only when a "code" parameter is present and provider configuration exists; every
	 * failure path returns null. The redirect URI comes from the same getRedirectURI used when
	 * building the authorization URL.
	 */
	public JSONObject getUserResponseFromIDP(HttpServletRequest request) throws IAMException
	{
        String code = request.getParameter("code");

		OIDCAuthentication oidcAuth = IAMUtil.isValid(code) ? getOIDCAuthentication() : null;
		
		if(oidcAuth != null){
			String accessTokenUrl = oidcAuth.getTokenURL();
			String clientId = oidcAuth.getClientId();
			String clientSecret = oidcAuth.getClientSecret();
			TokenAuthMethod tokenAuthMethod = oidcAuth.getTokenAuthMethod();
	
			StringBuilder requestParams = new StringBuilder();
			requestParams.append("code=" + Util.encode(code));
			requestParams.append("&redirect_uri=").append(Util.encode(getRedirectURI(request)));
			requestParams.append("&grant_type=authorization_code"); 
			
			String responseObj = null;
			
			// Client authentication follows the configured method: BASIC puts base64 of
			// "clientId:clientSecret" in an Authorization header, POST adds both as form fields.
			// Any other method leaves responseObj null, so no ID token is found.
			switch (tokenAuthMethod) {
				case CLIENT_SECRET_BASIC:
					String encodedHeader = clientId + ":" + clientSecret;
					encodedHeader = IAMUtil.BASE64_ENCODE(encodedHeader.getBytes(), true);
					HashMap<String, String> header = new HashMap<String, String>();
					header.put("Authorization", "Basic "+ encodedHeader);
					responseObj = CSUtil.connectAndPost(accessTokenUrl, requestParams.toString(), header, "application/x-www-form-urlencoded");
					break;
			
				case CLIENT_SECRET_POST:
					requestParams.append("&client_id=").append(Util.encode(clientId));
					requestParams.append("&client_secret=").append(Util.encode(clientSecret));
					responseObj = CSUtil.connectAndPost(accessTokenUrl, requestParams.toString());
					break;
			}
			
			JSONObject jsonResponse = Util.convertToJson(responseObj);
			String idToken = jsonResponse != null ? jsonResponse.optString("id_token") : null;
			payloadDetails = jsonResponse;
		
			if ( IAMUtil.isValid(idToken) )
			{	
				try
				{
	                DecodedJWT decodedJWT = new DecodedJWT(idToken);
				    
					// The ID token must pass verification before its payload is used; a token that
					// fails verification yields null, not an exception.
					boolean isJwtTokenValid = JWT.verify(new DefaultJWTVerifier(), decodedJWT, null);
					if( !isJwtTokenValid )
					{
						return null;  
					}
					String userDetails = decodedJWT.getPayload().toString();
					if(!IAMUtil.isValid(userDetails))
	                {
	                    return null;
	                }
	
					JSONObject userDetailsJSON = getUserDetails(Util.convertToJson(userDetails));
					// The whole token response is attached so getSignupUserInfo can later find the
					// access token under "payload_response"; the servlet removes it again before
					// storing fsresponse.
					userDetailsJSON.put("payload_response", jsonResponse.toString());
	
	                return userDetailsJSON;
				}
				catch(IAMException e)
				{
					LOGGER.log(Level.SEVERE, "Exception while Fetching JSON from JWT", e);
				}
			}
			else
			{
				return null;
			}
		}
		return null;
	}
	
	
	/**
	 * The identity provider's token response that getUserResponseFromIDP last read; null before
	 * it has read one.
	 */
	public JSONObject getPayloadDetails() {
		return payloadDetails;
	}

	public boolean isOpenIdEmailUpdateAllowed(){
		return true;
	}
	
	/**
	 * Fetches extra profile data from the provider's userinfo endpoint for signup. It returns null
	 * unless the map holds a token response with both token_type and access_token and a userinfo
	 * URL is configured.
	 */
	public JSONObject getSignupUserInfo(Map<String, String> userDataMap) throws JSONException
	{
        // A malformed payload_response throws JSONException here, outside the try, so it reaches
        // the caller instead of becoming null.
        JSONObject payloadResponse = userDataMap.containsKey("payload_response") ? new JSONObject(userDataMap.get("payload_response")) :  null; 
		
		try
		{
	        OIDCAuthentication oidcAuth = getOIDCAuthentication();
	        if( payloadResponse != null && payloadResponse.has("token_type") && payloadResponse.has("access_token") && IAMUtil.isValid(oidcAuth.getUserinfoURL()) )
	        {
	            // The connection timeout comes from the "datafetch.connection.timeout" setting,
	            // 5000 when that setting is absent.
	            int connectionTimeOut = (int)AccountsConfiguration.getConfigurationTyped("datafetch.connection.timeout", 5000);
	            Map<String, String> headerMap = new HashMap<String, String>();
	            // The header value joins token type and access token, for example "Bearer abc", as
	            // the token endpoint returned them.
	            headerMap.put("authorization", payloadResponse.getString("token_type") + " " + payloadResponse.getString("access_token"));
	            String dataFetchResponse = CSUtil.connectAndGet(oidcAuth.getUserinfoURL(), connectionTimeOut, headerMap);
	            if(!IAMUtil.isValid(dataFetchResponse)) 
	            {
	                return null;
	            }
	            
	            JSONObject dataFetchJson = Util.convertToJson(dataFetchResponse);
	            // The userinfo reply goes through the same field mapping as ID-token claims, so
	            // both sources produce the same keys.
	            return getUserDetails(dataFetchJson);
	        }
		}
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING, "Exception while obtaining UserInfo for User Signup", e);
        }
		return null;
	}
	
}
