/*
 * Reads and writes a per-client limit on refresh tokens, which is kept as an OAuth client
 * property. Both handlers take the metadata client and the user's OAuth client from the
 * thread-local slots "client" and "userClient", so these must be set on the calling thread first.
 * A read returns the stored limit, or a category default when none is stored, together with the
 * metadata client's instance ceiling. A write checks the requested limit against that ceiling
 * before storing it, and a later read then returns the new value.
 */
package com.zoho.accounts.internal.oauth2.oauthapp.handlers.manage;

import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.OAuthTokenThrottler;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthMetaDataClient;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AppInstancesResource extends ICRESTResourceHandler{
	public static final Logger LOGGER = Logger.getLogger(AppInstancesResource.class.getName());
	
	public ResourceObject fetch(ICRESTUri uri, String identifier) throws ICRESTException
	{
		OAuthMetaDataClient metaClient = (OAuthMetaDataClient) ThreadLocalObjects.getThreadLocal("client");
		OAuthResourceProto.OAuthAppGroup.OAuthClient client = (OAuthResourceProto.OAuthAppGroup.OAuthClient) ThreadLocalObjects.getThreadLocal("userClient");
		
		String value = OAuth2Util.getClientPropertyValue(client, AccountsInternalConst.OAuthClientPropertiesConstants.ALLOWED_REFRESH_TOKEN.getOAuthClientProperty());
		// With no stored property, the default threshold for the external installable category is
		// used. A stored value that is not a plain integer makes parseInt throw
		// NumberFormatException.
		int configuredCount = value!=null ? Integer.parseInt(value) : OAuthTokenThrottler.getRefreshTokenThreshold(AccountsConstants.OAuthClientCategory.EXTERNAL_INSTALLABLE);
		
		JSONObject jobj=new JSONObject();
        
        jobj.put("configuredCount", configuredCount);
        jobj.put("max_limit", metaClient.getMaxLimitOfInstances());
        
		return new DefaultResourceObject(jobj);
	}
	
	@Override
	public WriteResourceObject update(ICRESTUri uri, String identifier, ResourceObject resourceObject) throws ICRESTException
	{
		OAuthMetaDataClient metaClient = (OAuthMetaDataClient) ThreadLocalObjects.getThreadLocal("client");
		OAuthResourceProto.OAuthAppGroup.OAuthClient client = (OAuthResourceProto.OAuthAppGroup.OAuthClient) ThreadLocalObjects.getThreadLocal("userClient");
		
		int countReceived = resourceObject.getInt("limit");
		// The comparison is strict, so a limit equal to the ceiling is accepted: with a ceiling of
		// 50, a limit of 50 passes and 51 is rejected. No lower bound is checked here.
		if(metaClient.getMaxLimitOfInstances() < countReceived)
		{
			throw new ICRESTException(ICRESTErrorCode.MORE_THAN_ALLOWED_LIMIT);
		}
		
		OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties prop = 
				OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties.newBuilder()
				.setPropName(AccountsInternalConst.OAuthClientPropertiesConstants.ALLOWED_REFRESH_TOKEN.getOAuthClientProperty()).setPropValue(String.valueOf(countReceived)).build();
		
		try{
			// The property URI is built from the app group id of the client's parent, the client
			// id and the property name.
			OAuthResource.getOAuthClientPropertiesURI(client.getParent().getOauthAppGroupId(), client.getClientId(), AccountsInternalConst.OAuthClientPropertiesConstants.ALLOWED_REFRESH_TOKEN.getOAuthClientProperty()).POSTONPUT(prop);
		}
		catch(ResourceException e)
		{
			// Resource failures are logged and then rethrown as an ICRESTException built by
			// Util.getICRESTException.
			LOGGER.log(Level.INFO,"Exception while adding client property ",e);
			throw Util.getICRESTException(e);
		}
		
		return new WriteResourceObject(uri);
	}
	
}
