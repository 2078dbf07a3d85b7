/*
 * Serves the auth-init resource, which returns one JSON object holding the sections the caller
 * asks for through includes. The signup section carries a freshly generated signup token, and the
 * config section carries every integration setting marked exposable. Responses are passed through
 * the current auth integration, tagged with the AUTH_INIT action.
 */
package com.zoho.accounts.api.handlers.auth;

import com.zoho.accounts.internal.auth.AuthIntegrationManager;
import com.zoho.accounts.internal.auth.AuthIntegrationManager.AuthAction;
import com.zoho.accounts.internal.auth.AuthIntegrationManager.IntegrationConfiguration;
import com.zoho.accounts.internal.util.SignupUtil;
import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AuthInitResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(AuthInitResource.class.getName());
	
	/**
	 * The result is always a one-element list wrapping the combined JSON object, keyed by section
	 * name.
	 */
	@Override
	public List<ResourceObject> fetchAll(ICRESTUri restURI) throws ICRESTException {
		List<Resources> query = new ArrayList<>();
		// Without includes, only the configuration section is returned.
		if( restURI.getIncludes() == null ){
			query.add(Resources.CONFIG);
		}
		else{
			for(String include : restURI.getIncludes()){
				// Include names are matched case-insensitively, and an unknown name makes valueOf
				// throw IllegalArgumentException; a repeated name just overwrites its own key.
				query.add( Resources.valueOf( include.toUpperCase() ) );
			}
		}
		JSONObject responseJSON = new JSONObject();
		
		for(Resources resource : query){
			switch( resource ){
				case SIGNUP:{
					JSONObject configuration = new JSONObject();
					// If token generation fails, the error is logged and the section is still
					// added, but empty.
					try {
						configuration.put("signup_token", SignupUtil.generateTokenDigestForAudit(null,false));
					} catch (Exception e) {
						LOGGER.log(Level.SEVERE, "Exception occurred while generating signup token", e);
					}
					responseJSON.put(resource.name(), configuration);
					break;
				}
				case CONFIG:{
					JSONObject configurations = new JSONObject();
					AuthIntegrationManager integration = AuthIntegrationManager.getIntegration();
					for(IntegrationConfiguration config : IntegrationConfiguration.values()){
						// Only settings flagged as exposable reach the client.
						if(config.isExposable()){
							configurations.put(config.name(), integration.getConfigurationValue(config));
						}
					}
					responseJSON.put(resource.name(), configurations);
					break;
				}
			}
		}
		List<ResourceObject> list = new ArrayList<ResourceObject>();
		list.add(new DefaultResourceObject(responseJSON));
		return list;
	}
	
	/**
	 * Lets the active integration adjust the outgoing response for this action.
	 */
	public JSONObject handleResponse(ICRESTUri uri,ICRESTConstants.Method method,JSONObject response) throws ICRESTException{
		return AuthIntegrationManager.getIntegration().handleResponse(AuthAction.AUTH_INIT, uri, method, response);
	}

	/**
	 * Section names double as the accepted include values and as the response keys.
	 */
	private static enum Resources{
		SIGNUP,
		CONFIG
	}
}
