/*
 * Serves a REST resource listing the data-center locations an OAuth client is enabled in, keyed by
 * the client ID in the URI's parent segment. The client's group is looked up from that ID on every
 * call and then used to address the client's DC details. Listing merges the stored per-DC flags
 * with the configured location list. A single read returns remote client details, and create and
 * delete add or remove a DC details record. Every method catches its exceptions, logs them and
 * answers null or false instead of throwing.
 */
package com.zoho.accounts.webclient.handlers.oauthclient;

import com.adventnet.iam.internal.Util;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResource.RESOURCE;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails;
import com.zoho.accounts.actions.oauth2.OAuthDCHandling;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class MultiDCHandler extends ICRESTResourceHandler {
	private static final Logger LOGGER = Logger.getLogger(MultiDCHandler.class.getName());

	/**
	 * Returns two objects: first a JSON map of lowercase location to enabled flag, then the client
	 * message itself. Returns null for an invalid client ID, an unknown client or any exception.
	 */
	public List<ResourceObject> fetchAll(ICRESTUri restURI) throws ICRESTException {
		try {
			String clientId = (String) restURI.getParentIdentifier();
			JSONObject enabledLocations = new JSONObject();
			List<ResourceObject> locations = new ArrayList<ResourceObject>();
			if (!Util.isValid(clientId)) {
				return null;
			}
			// The DC details sub-resource is added to the client URI so that the fetched client
			// carries its DC list, which the loop below reads.
			OAuthClient client = (OAuthClient) OAuthResource.getOAuthClientURI(OAuth2Util.getOAuthGroupForClientID(clientId), clientId)
					.addSubResource(RESOURCE.OAUTHDCDETAILS.table()).GET();
			if (client == null) {
				return null;
			}
			List<OAuthDcDetails> dcd = client.getOAuthDcDetailsList();
			if (dcd != null && !dcd.isEmpty()) {
				for (OAuthDcDetails dc : dcd) {
					if (dc == null) {
						continue;
					}
					// Stored locations are lowercased, so "EU" with isEnabled true becomes "eu":
					// true; a repeated location keeps its last flag.
					enabledLocations.put(dc.getDcLocation().toLowerCase(), dc.getIsEnabled());
				}
			}
			// Configured locations are split on commas and compared as given. With "us,eu,in"
			// configured and only "eu" stored, the result is {"eu": true, "us": false, "in":
			// false}.
			String location = Util.multiDcLocations();
			for (String loc : location.split(",")) {
				if (!enabledLocations.has(loc)) {
					enabledLocations.put(loc, false);
				}
			}
			locations.add(new DefaultResourceObject(enabledLocations));
			locations.add(DefaultResourceObject.getInstatnceFromMessage(client));
			return locations;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error occurs while getting MultiDC locations", e);
		}
		return null;
	}

	/**
	 * The location comes from the URI's resource identifier, not from the identifer argument. The
	 * remote response is parsed as a JSON object, so a non-JSON reply lands in the catch and
	 * yields null.
	 */
	public ResourceObject fetch(ICRESTUri restURI, String identifer) throws ICRESTException {
		try {
			String clientID = (String) restURI.getParentIdentifier();
			String resp = OAuthDCHandling.getRemoteClientDetails(clientID,
					(String) restURI.getResourceIdentifer(), OAuth2Util.getOAuthGroupForClientID(clientID));
			JSONObject json = new JSONObject(resp);
			return new DefaultResourceObject(json);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error occurs while getting MultiDC", e);
			return null;
		}
	}

	/**
	 * Posts a DC details record carrying only the location taken from the URI. The request body is
	 * echoed back unchanged in the result.
	 */
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		String location = null;
		try {
			location = (String) restURI.getResourceIdentifer();
			String clientID = (String)restURI.getParentIdentifier();
			String clientType = OAuth2Util.getOAuthGroupForClientID(clientID);
			OAuthResource.getOAuthDcDetailsURI(clientType, clientID).POST(
					OAuthDcDetails.newBuilder().setDcLocation(location).build());
			return new WriteResourceObject(restURI, location).setResourceObject(resourceObject);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error occurs while enabling MultiDC for " + location, e);
			return null;
		}
	}

	/**
	 * Returns true once DELETE completes without throwing, whatever it reports; any exception is
	 * logged and gives false.
	 */
	@Override
	public boolean delete(ICRESTUri uri, String identifier) throws ICRESTException {
		try {
			String clientID = (String) uri.getParentIdentifier();
			String clientType = OAuth2Util.getOAuthGroupForClientID(clientID);
			OAuthResource.getOAuthDcDetailsURI(clientType, clientID, identifier).DELETE();
			return true;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error occurs while diabline MultiDC ", e);
		}
		return false;
	}

}
