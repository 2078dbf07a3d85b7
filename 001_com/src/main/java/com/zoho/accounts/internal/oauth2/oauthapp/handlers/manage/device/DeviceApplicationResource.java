/*
 * Lists, renames or changes the status of, and removes applications linked to one device, all on
 * behalf of the signed-in user. Each method takes the OAuthMetaDataClient stored under the
 * thread-local key "client", gets its OAuthAppInterface implementation and passes it the client's
 * numeric zid, the "device" identifier from the URI and the current user's zuid.
 * NumberFormatException and IAMException are turned into ICRESTException through
 * Util.getICRESTException.
 */
package com.zoho.accounts.internal.oauth2.oauthapp.handlers.manage.device;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.internal.oauth2.OAuthAppInterface;
import com.zoho.accounts.internal.oauth2.OAuthMetaDataClient;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DeviceApplicationResource extends ICRESTResourceHandler {

	@Override
	public List<ResourceObject> fetchAll(ICRESTUri uri) throws ICRESTException {
		
		// This relies on an OAuthMetaDataClient having been stored under "client" on this thread
		// before the handler runs.
		OAuthMetaDataClient client = (OAuthMetaDataClient)ThreadLocalObjects.getThreadLocal("client");
		String zid = (String)uri.getResourceIdentifer("device");		
		try {
			OAuthAppInterface  helper = client.getClassImpl();
			// Integer.parseInt throws NumberFormatException when the client's zid is not numeric,
			// and the catch below converts it.
			JSONArray response = helper.fetchAllApplications(Integer.parseInt(client.getZid()),zid,
					IAMUtil.getCurrentUser().getZuid());
			// Each JSON object becomes one DefaultResourceObject in array order, so an empty array
			// gives an empty list.
			List<ResourceObject> arrayList = new ArrayList<>(response.length());
			
			for(int i=0;i<response.length();i++) {
				arrayList.add(new DefaultResourceObject(response.getJSONObject(i))); 
			}

			return arrayList;
		} catch (NumberFormatException | IAMException e) {
			throw Util.getICRESTException(e);
		}
		
	}	
	
	@Override
	public WriteResourceObject update(ICRESTUri uri, String identifier, ResourceObject resourceObject)  throws ICRESTException {
		OAuthMetaDataClient client = (OAuthMetaDataClient)ThreadLocalObjects.getThreadLocal("client");
		String zid = (String)uri.getResourceIdentifer("device");
		try {
			OAuthAppInterface  helper = client.getClassImpl();	
			// The application id here is the URI's own identifier, while the new status and
			// display name come from the request's "app_status" and "display_name" fields.
			helper.modifyApplication(Integer.parseInt(client.getZid()),zid,
					IAMUtil.getCurrentUser().getZuid(),(String)uri.getResourceIdentifer(),resourceObject.getInt("app_status"),(String)resourceObject.get("display_name"));
		} catch (NumberFormatException | IAMException e) {
			throw Util.getICRESTException(e);
		}
		
		// On success the response names the same URI and carries no body.
		return new WriteResourceObject(uri);
		
		
	}
	

	@Override
	public boolean delete(ICRESTUri uri, String identifier) throws ICRESTException {
		OAuthMetaDataClient client = (OAuthMetaDataClient)ThreadLocalObjects.getThreadLocal("client");
		try {
			OAuthAppInterface  helper = client.getClassImpl();			
			// The identifier argument is used as the application id, and true is returned only
			// when the helper call throws nothing.
			helper.deleteApplication(Integer.parseInt(client.getZid()),(String)uri.getResourceIdentifer("device"),
					IAMUtil.getCurrentUser().getZuid(),identifier);
			return true;
		} catch (NumberFormatException | IAMException e) {
			throw Util.getICRESTException(e);
		}
		
	}
}
