/*
 * REST handler that lists, reads, enables and disables the per-data-centre settings of an OAuth
 * client, taking the client id from the parent segment of the URI and finding its OAuth group from
 * that id. fetchAll reads the stored client and returns a map of each location's enabled flag
 * together with the full client message. fetch asks a remote lookup for one location's details.
 * create and delete POST or DELETE that location's DC-details record. Caught failures are logged
 * and turned into null or false instead of being thrown.
 */
package com.zoho.accounts.apiconsole.handlers.oauthclient;

import com.adventnet.iam.internal.Util;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class MultiDCResource extends ICRESTResourceHandler {
	
	private static final Logger LOGGER=Logger.getLogger(MultiDCResource.class.getName());
	
	public List<ResourceObject> fetchAll(ICRESTUri restURI) throws ICRESTException {
		try
		{
			String clientId=(String) restURI.getParentIdentifier();
			JSONObject enabledLocations=new JSONObject();
			List<ResourceObject> locations=new ArrayList<>();
			
			// A missing or invalid parent id gives null before any lookup is made.
			if(!Util.isValid(clientId)) {
				return null;
			}
			OAuthResourceProto.OAuthAppGroup.OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, false);
			
			if(client==null) {
				return null;
			}
			
			List<OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails> dcd=client.getOAuthDcDetailsList();
			
			// Null entries are skipped, and keys are lower-cased, so "US" and "us" merge into one
			// key and the later entry's flag wins.
			if(dcd!=null && !dcd.isEmpty()) {
				for(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails dc : dcd) {
					
					if(dc==null) {
						continue;
					}
					
					// For example, locations US enabled and EU disabled give
					// {"us":true,"eu":false}.
					enabledLocations.put(dc.getDcLocation().toLowerCase(), dc.getIsEnabled());
				}
			}
			
			// Order matters to callers: index 0 is the location map and index 1 is the full
			// client. A client with no DC details still gets an empty map at index 0.
			locations.add(new DefaultResourceObject(enabledLocations));
			locations.add(DefaultResourceObject.getInstatnceFromMessage(client));
			
			return locations;
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING,"Error occurs while getting MultiDC locations",e);
			return null;
		}
	}
	
	public ResourceObject fetch (ICRESTUri restURI, String identifer) throws ICRESTException
	{
		try
		{
			String clientID=(String) restURI.getParentIdentifier();
			// The location queried comes from the URI's resource identifier, not from the
			// identifier argument.
			String resp=DCLUtil.getRemoteClientDetails(clientID,(String)restURI.getResourceIdentifer(),OAuth2Util.getOAuthGroupForClientID(clientID));
			
			// An empty or invalid remote reply gives null rather than an empty object.
			if(!Util.isValid(resp)) {
				return null;
			}
			
			JSONObject json=new JSONObject(resp);
			
			return new DefaultResourceObject(json);
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING,"Error occurs while getting MultiDC",e);
			return null;
		}
	}
	
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		
		String location=null;
		try
		{
			location=(String) restURI.getResourceIdentifer();
			
			String clientID=(String) restURI.getParentIdentifier();
			
			// The new DC-details message sets only the location. The request body is not sent; it
			// is only echoed back in the write result.
			OAuthResource.getOAuthDcDetailsURI(OAuth2Util.getOAuthGroupForClientID(clientID),clientID,location)
		    .POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails.newBuilder().setDcLocation(location).build());
			
			return new WriteResourceObject(restURI,location).setResourceObject(resourceObject);
		}
		catch (Exception e) {
			// location is still null here if reading the resource identifier failed.
			LOGGER.log(Level.WARNING,"Error occurs while enabling MultiDC for "+location,e);
			return null;
		}
	}
	
	public boolean delete(ICRESTUri uri, String identifier) throws ICRESTException
	{
		try
		{
			String clientID=(String) uri.getParentIdentifier();
			    // Unlike fetch and create, this uses the identifier argument, and returns DELETE's
			    // boolean unchanged.
			    return OAuthResource.getOAuthDcDetailsURI(OAuth2Util.getOAuthGroupForClientID(clientID),clientID,identifier)
			    		.DELETE();
		}
		catch (ResourceException e) {
			LOGGER.log(Level.WARNING,"Error occurs while diabline MultiDC ",e);
			return false;
		}
	}
	 
}
