/*
 * Exposes an OAuth client's per-data-center enablement as a REST resource, keyed by the client ID
 * in the URI's parent segment. Every call first derives the client's group from that ID, then uses
 * it to address the client or its DC details records. Listing reads the client through the
 * internal OAuth API and fills in configured locations that have no record as disabled. A single
 * read fetches remote client details for one location, while create and delete write or remove the
 * record addressed by that location.
 */
package com.zoho.accounts.webclient.handlers.oauthclient;

import com.adventnet.iam.internal.Util;
import com.zoho.accounts.OAuthResource;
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
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class MultiDCResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(MultiDCResource.class.getName());

	/**
	 * Answers a list of exactly two objects, a location-to-flag JSON map followed by the client
	 * message, or null when the client ID is invalid, the client is missing or anything throws.
	 */
	public List<ResourceObject> fetchAll(ICRESTUri restURI) throws ICRESTException {

		try {

			String clientId = (String) restURI.getParentIdentifier();
			JSONObject enabledLocations = new JSONObject();
			List<ResourceObject> locations = new ArrayList<ResourceObject>();
			if (!Util.isValid(clientId)) {
				return null;
			}
			// The final false argument is passed through to the internal API as given; the client
			// returned must include its DC details list for the map to be filled.
			OAuthClient client = Util.oAuthInternalAPI
					.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, false);
			if (client == null) {
				return null;
			}
			List<OAuthDcDetails> dcd = client.getOAuthDcDetailsList();
			if (dcd != null && !dcd.isEmpty()) {
				for (OAuthDcDetails dc : dcd) {
					if (dc == null) {
						continue;
					}
					// Keys are lowercased stored locations; with duplicates the last record's flag
					// wins.
					enabledLocations.put(dc.getDcLocation().toLowerCase(), dc.getIsEnabled());
				}
			}
			// Any configured location without a stored record is added as false. For example,
			// configured "us,in" plus a stored enabled "IN" gives {"in": true, "us": false}.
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
	 * Uses the URI's resource identifier as the location; the identifer parameter is not read.
	 */
	public ResourceObject fetch(ICRESTUri restURI, String identifer) throws ICRESTException {
		try {
			String clientID = (String) restURI.getParentIdentifier();
			String clientType = OAuth2Util.getOAuthGroupForClientID(clientID);
			String resp = OAuthDCHandling.getRemoteClientDetails(clientID, (String) restURI.getResourceIdentifer(),
					clientType);
			// An invalid response string gives null before parsing, so only non-empty replies
			// reach the JSON parser.
			if (!Util.isValid(resp)) {
				return null;
			}
			JSONObject json = new JSONObject(resp);
			return new DefaultResourceObject(json);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error occurs while getting MultiDC", e);
			return null;
		}

	}

	/**
	 * Posts to the DC details URI addressed by client group, client ID and location, with a body
	 * holding just that location, and echoes the request object back.
	 */
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		String location = null;
		try {
			location = (String) restURI.getResourceIdentifer();
			String clientID = (String)restURI.getParentIdentifier();
			String clientType = OAuth2Util.getOAuthGroupForClientID(clientID);
			OAuthResource.getOAuthDcDetailsURI(clientType, clientID, location).POST(
					OAuthDcDetails.newBuilder().setDcLocation(location).build());
			return new WriteResourceObject(restURI, location).setResourceObject(resourceObject);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error occurs while enabling MultiDC for " + location, e);
			return null;
		}
	}
	
	/**
	 * Returns whatever DELETE reports. Only ResourceException is caught and turned into false;
	 * runtime exceptions from the group lookup or the call propagate to the caller.
	 */
	@Override
	public boolean delete(ICRESTUri uri, String identifier) throws ICRESTException {
		try {
			String clientID = (String)uri.getParentIdentifier();
			String clientType = OAuth2Util.getOAuthGroupForClientID(clientID);
			return OAuthResource.getOAuthDcDetailsURI(clientType, clientID, identifier).DELETE();
		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING, "Error occurs while diabline MultiDC ", e);
		}
		return false;
	}

}
