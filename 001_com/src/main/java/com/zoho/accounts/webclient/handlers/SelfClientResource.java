/*
 * Lists and creates the current user's self client, the OAuth client of type SELF_CLIENT. fetchAll
 * scans the user's OAuth clients and returns a list holding the first self client found, filtered
 * by the request's fields and includes. When there is none, it sets a "Disable State" message and
 * returns null. create registers a new self client in the OAuth space app group and returns its
 * client ID and secret. In both methods an exception raised in the try block is logged and
 * reported as GENERAL_ERROR.
 */
package com.zoho.accounts.webclient.handlers;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResource.OAuthClientURI;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuth2Util.OAuthAppGroup;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthRestrictedType;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class SelfClientResource extends ICRESTResourceHandler 
{
	private static final Logger LOGGER = Logger.getLogger(SelfClientResource.class.getName());
	
	public List<ResourceObject> fetchAll(ICRESTUri restURI) throws ICRESTException
	{
		try
		{
			User user = IAMUtil.getCurrentUser();
			ArrayList<ResourceObject> arrayList = new ArrayList<>();
			List<OAuthClient> clients= OAuth2Util.getAllUserOAuthClients(user);
			// The loop stops at the first match, so the list never holds more than one client even
			// if several self clients exist.
			for(OAuthClient client:clients)
			{
			if(client.getClientType()==OAuthConstants.OAuthClientType.SELF_CLIENT.getType())
			{
				arrayList.add(DefaultResourceObject.getInstatnceFromMessage(client).filterResource(restURI.getFields(),restURI.getIncludes(),restURI.getRMD().getIdentifier()));
				break;
			}
			
			}
			if(!arrayList.isEmpty())
			{
				return arrayList;
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "Error occured while fetching the selfclient", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR);
		}
		// Reached only when no self client matched. A null result with this message marks the
		// disabled state.
		restURI.getRESTRepresentation().setMessage("Disable State");
		return null;
	}
	
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException
	{
		try
	    {
	    	User user = IAMUtil.getCurrentUser();
			if(user==null)
			{
				throw new ICRESTException(ICRESTErrorCode.INVALID_USER);
			}

			String zuid=String.valueOf(user.getZUID());
			String appGroupId = OAuthAppGroup.OAUTH_SPACE.getOAuthAppGroupID();

			// The user's ZUID is both creator and zid, the name is fixed as "self client", and the
			// client gets the normal_client restriction type.
			OAuthClient.Builder oauth = OAuthClient.newBuilder().setCreatedBy(zuid).setZid(zuid)
			.setClientName("self client").setIsRestricted(OAuthRestrictedType.normal_client.getType())
			.setClientType(OAuthConstants.OAuthClientType.SELF_CLIENT.getType());
			OAuthClientURI oAuthuri = OAuthResource.getOAuthClientURI(appGroupId);
			com.zoho.accounts.OAuthResource.OAuthClientURI nuri = oAuthuri.POST(oauth.build());
			// The POST may leave the new ID and secret as attributes on the URI. If either is
			// missing, both are read back with a GET on the URI the POST returned.
			String clientID = (String) oAuthuri.getAttribute("clientID");
			String clientSecret = (String) oAuthuri.getAttribute("clientSecret");
			if (clientID == null || clientSecret == null) {
				OAuthClient client = nuri.GET();
				clientID= client.getClientId();
				clientSecret=client.getClientSecret();
			}
			JSONObject jsobj=new JSONObject();
			// The written resource is identified by the client ID, and the body returns the secret
			// alongside it.
			WriteResourceObject wro = new WriteResourceObject(restURI,clientID);
			jsobj.put("client_id",clientID);
			jsobj.put("client_secret",clientSecret);
			wro.setResourceObject(new DefaultResourceObject(jsobj));
			return wro;
	    }
	    catch(Exception e)
	    {
	       LOGGER.log(Level.WARNING, " exception while creating self client", e);
	       throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR);
	    }
	}
}
