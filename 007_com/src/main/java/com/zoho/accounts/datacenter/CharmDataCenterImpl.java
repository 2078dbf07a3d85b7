/*
 * Adjusts OIDC handling when the launch scope is granted: the provider payload, minus token
 * fields, is copied into the custom attributes along with a generated launch value. That value is
 * also stored in oidcDetails, where handleOIDCCustomURLValidation later removes it and appends it
 * to the service URL, so a details object yields it at most once.
 */
package com.zoho.accounts.datacenter;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OIDCAuthentication;
import com.adventnet.iam.OIDCCustomAttribute;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.oidc.OIDCHandler;
import com.zoho.jedis.v448.util.MurmurHash;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class CharmDataCenterImpl extends DataCenterCustomImpl
{
	private static final Logger LOGGER = Logger.getLogger(CharmDataCenterImpl.class.getName());
	
	/**
	 * Token and expiry keys from the payload are never copied into the attributes.
	 */
	List<String> excludeList = Arrays.asList("access_token", "refresh_token", "id_token", "expires_in", "refresh_token_expires_in");

	@Override
	public JSONObject getOIDCCustomAttributesData(OIDCHandler oidcHandler, Map<String, String> userDataMap, JSONObject oidcDetails, OIDCAuthentication oidcAuth) 
	{
		JSONObject oidcAttributes = super.getOIDCCustomAttributesData(oidcHandler, userDataMap, oidcDetails, oidcAuth);
		// All of these checks must pass, or the parent's attributes are returned as they are.
		if(oidcAuth != null && IAMUtil.isValidMap(userDataMap) && oidcAuth.getOIDCScopesList() != null && oidcAuth.getOIDCScopesList().contains(OIDCCustomAttribute.OIDCFieldName.LAUNCH_PARAM_NAME.getFieldKey()))
		{
			JSONObject userDetails = oidcHandler.getPayloadDetails();
			if(userDetails != null) 
			{
				Iterator<String> keys = userDetails.keys();
				while(keys.hasNext()) 
				{
					String key = keys.next();
					if(!excludeList.contains(key)) 
					{
						// Payload values overwrite any parent attribute that has the same key.
						oidcAttributes.put(key, userDetails.get(key));
					}
				}
				
				// A missing email hashes the empty string, so every such user gets the same hash
				// prefix.
				String launch = generateLaunchParam(userDataMap.getOrDefault("email", ""));
				oidcAttributes.put(AccountsConstants.IAMAgentParams.IAM_JIT_LAUNCH_PARAM.getParamName(), launch);
				oidcDetails.put(AccountsConstants.IAMAgentParams.IAM_JIT_LAUNCH_PARAM.getParamName(), launch);
				
			}
		}
		return oidcAttributes;
	}
	
	@Override
	public String handleOIDCCustomURLValidation(String serviceUrl, JSONObject oidcDetails) 
	{
		Object paramValue = null;
		// The remove runs only once the URL and details checks pass, and it consumes the value, so
		// a second call appends nothing.
		if(Util.isValid(serviceUrl) && oidcDetails != null && IAMUtil.isValid((paramValue = oidcDetails.remove(AccountsConstants.IAMAgentParams.IAM_JIT_LAUNCH_PARAM.getParamName()))))
		{
			serviceUrl = IAMUtil.appendParam(serviceUrl, AccountsConstants.IAMAgentParams.IAM_JIT_LAUNCH_PARAM.getParamName(),String.valueOf(paramValue));
		}
		
		return serviceUrl;
	}
	
	@Override
	public void addLaunchParamInURL(StringBuilder urlBuilder, String launchParam, HttpServletRequest request) 
	{
		if(IAMUtil.isValid(launchParam) && IAMUtil.isValid(request.getParameter(launchParam))) 
		{
			// The value of the request parameter named by launchParam is URL-encoded and added
			// after '&', which assumes urlBuilder already holds a query string.
			urlBuilder.append("&").append(launchParam).append("=").append(encodeParamValue(request.getParameter(launchParam)));
		}
	}

	private static String encodeParamValue(String value)
	{
		try
		{
			return URLEncoder.encode(value, "UTF-8");
		}
		catch(UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static String generateLaunchParam(String emailId)
    {
		SecureRandom sr = new SecureRandom();
		byte[] b = new byte[32];
		sr.nextBytes(b);
		
		long emailHash = Math.abs(MurmurHash.hash64A(emailId.getBytes(), 3818235));
        // Result is the email hash in hex, a dot, then 32 random bytes as unpadded URL-safe
        // Base64, which is 43 characters.
        return Long.toHexString(emailHash) + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }
}
