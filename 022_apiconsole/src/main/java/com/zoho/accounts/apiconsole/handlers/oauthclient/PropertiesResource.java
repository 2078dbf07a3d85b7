/*
 * REST handler for named key/value properties of an OAuth client, taking the client id from the
 * URI's root resource identifier and the OAuth group from that id. fetch GETs one property by name
 * and filters it by the requested fields and includes. create and update write through POSTONPUT
 * with a message carrying the name and value. delete GETs the property first and DELETEs it only
 * if one exists. Errors inside each method are logged and rethrown as ICRESTException, while an
 * invalid client id or a missing key or value gives null.
 */
package com.zoho.accounts.apiconsole.handlers.oauthclient;

import com.adventnet.iam.internal.Util;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PropertiesResource extends ICRESTResourceHandler {

	private static final Logger LOGGER=Logger.getLogger(PropertiesResource.class.getName());
	
    public ResourceObject fetch(ICRESTUri restURI, String identifer) throws ICRESTException {
		
		try {
        	// This check runs before any lookup. The thrown exception is also caught below, logged
        	// and passed through getInstance.
        	if(!Util.isValid(identifer)) {
        		throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER);
        	}
        	
			String clientId = (String) restURI.getRootResourceIdentifier();
			
			OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties prop = OAuthResource.getOAuthClientPropertiesURI(OAuth2Util.getOAuthGroupForClientID(clientId),clientId,identifer).GET();
			
			// A property that does not exist becomes RESOURCE_NOT_FOUND rather than an empty
			// resource.
			if(prop==null) {
				throw new ICRESTException(ICRESTErrorCode.RESOURCE_NOT_FOUND);
			}
			
			return DefaultResourceObject.getInstatnceFromMessage(prop).filterResource(restURI .getFields(), restURI.getIncludes(), identifer);
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception while getting the oauthclient property",e);
			throw ICRESTException.getInstance(e);
		}
    }

	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		
		try {
			String clientId = (String) restURI.getRootResourceIdentifier();
			
			if(!Util.isValid(clientId)) {
				return null;
			}
			
			// The key names the property both in the URI and in the message: {key:"a", value:"1"}
			// writes property a with value 1. A non-string key or value fails the cast and is
			// rethrown as ICRESTException.
			String key = (String) resourceObject.get("key");
			String value = (String) resourceObject.get("value");
			if(key==null || value==null) {
				return null;
			}
			
			
			// create and update send this same write request, so they differ only in update's
			// identifier check.
			OAuthResource.getOAuthClientPropertiesURI(OAuth2Util.getOAuthGroupForClientID(clientId),clientId,key)
			.POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties.newBuilder().setPropName(key).setPropValue(value).build());
			
			WriteResourceObject wro = new WriteResourceObject(restURI);
			wro.addCustomProperty("Message", "Success");
			
			return wro;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception while creating the oauthclient property",e);
			throw ICRESTException.getInstance(e);
		}
    }
	
	public WriteResourceObject update(ICRESTUri restURI, String identifier, ResourceObject resourceObject) throws ICRESTException {
        try {
        	
			String clientId = (String) restURI.getRootResourceIdentifier();
			
			if(!Util.isValid(clientId)) {
				return null;
			}
			
            String key = (String) resourceObject.get("key");
            
            // The body's key must equal the URI identifier, so update cannot rename a property. A
            // missing key also fails here, before the null test below.
            if(!identifier.equals(key)) {
            	throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER);
            }
            
			String value = (String) resourceObject.get("value");
			if(key==null || value==null) {
				return null;
			}
			
			OAuthResource.getOAuthClientPropertiesURI(OAuth2Util.getOAuthGroupForClientID(clientId),clientId,key)
				.POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties.newBuilder().setPropName(key).setPropValue(value).build());
			
			WriteResourceObject wro = new WriteResourceObject(restURI);
			wro.addCustomProperty("Message", "Success");
			return wro;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception while creating the oauthclient property",e);
			throw ICRESTException.getInstance(e);
		}
    }

    public boolean delete(ICRESTUri restURI, String identifier) throws ICRESTException
	{
    	try {
    		// An invalid name returns false without any lookup.
    		if(!Util.isValid(identifier)) {
    			return false;
    		}
    		
			String clientId = (String) restURI.getRootResourceIdentifier();
			
			OAuthResource.OAuthClientPropertiesURI prop = OAuthResource.getOAuthClientPropertiesURI(OAuth2Util.getOAuthGroupForClientID(clientId),clientId,identifier);
			
			// The existence GET lets delete return false for a missing property instead of calling
			// DELETE. DELETE's own result is ignored.
			if(prop.GET()==null) {
				return false;
			}
			
			prop.DELETE();
			return true;
		}
    	catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception while deleting the oauthclient property",e);
			throw ICRESTException.getInstance(e);
		}
	}
}
