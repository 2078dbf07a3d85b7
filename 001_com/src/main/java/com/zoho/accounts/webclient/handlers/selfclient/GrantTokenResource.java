/*
 * Issues a grant token for a self client to the logged-in user. The client id comes from the
 * parent identifier of the URI, and the client is looked up through its OAuth group. The
 * description, an optional scope array and an expiry option are read from the posted resource. The
 * expiry option is mapped to a lifetime, and OAuth2Util.getGrantToken mints the token. The token
 * is returned as the custom property "Grant_token", with the client message as the resource
 * object. Every exception is logged and rethrown as a plain GENERAL_ERROR.
 */
package com.zoho.accounts.webclient.handlers.selfclient;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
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

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;

public class GrantTokenResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(GrantTokenResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		try {
			User user= IAMUtil.getCurrentUser();
			if(user == null){
				// This INVALID_USER is caught by the block below, so the caller receives
				// GENERAL_ERROR instead.
				throw new ICRESTException(ICRESTErrorCode.INVALID_USER);
			}
			HttpServletRequest request = com.adventnet.iam.IAMUtil.getCurrentRequest();
			String clientId=(String) restURI.getParentIdentifier();
			OAuthResourceProto.OAuthAppGroup.OAuthClient client =Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, false);
			String description=(String) resourceObject.get("description");
			JSONArray scopeArray = (JSONArray)resourceObject.get("scope");
			String scopes[]=null;
			// When the scope array is missing or empty, scopes stays null and is passed to
			// getGrantToken as null.
			if(scopeArray!=null && scopeArray.length()>0) {
				scopes = Util.jsonArrayToStrArray(scopeArray);
			}
			String expiry=(String) resourceObject.get("expiry");
			int expiryInt=IAMUtil.getInt(expiry);
			// expiry option selects the grant token lifetime in milliseconds
			long expiryLPeriod=120000l;
			// Options 1 to 4 map to 3, 5, 7 and 10 minutes. For example, option 2 gives 300000 ms,
			// while 0 or any unlisted value keeps the 2-minute default of 120000.
			switch(expiryInt)
			{
			case 1:expiryLPeriod=180000l;
			break;
			case 2:expiryLPeriod=300000l;
			break;
			case 3:expiryLPeriod=420000l;
			break;
			case 4:expiryLPeriod=600000l;
			break;
			}
			// The client id is the identifier of the written resource.
			WriteResourceObject wro = new WriteResourceObject(restURI,clientId);
			String grantToken = OAuth2Util.getGrantToken(user, scopes, expiryLPeriod, client, request, description);
			wro.addCustomProperty("Grant_token", grantToken);
			wro.setResourceObject(DefaultResourceObject.getInstatnceFromMessage(client));
			return wro;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE," Exception while creating grant token for selfclient", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR);
		}
	}
}
