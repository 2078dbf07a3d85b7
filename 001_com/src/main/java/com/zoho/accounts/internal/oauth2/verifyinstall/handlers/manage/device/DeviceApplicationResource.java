/*
 * Lists, updates and deletes the applications registered on one device, handing each operation to
 * the implementation class of the client in the "client" thread-local. The device zid comes from
 * the "device" path identifier, the org type comes from parsing the client's zid, and the acting
 * user is always the current user. Number-format and IAM errors are converted into REST
 * exceptions.
 */
package com.zoho.accounts.internal.oauth2.verifyinstall.handlers.manage.device;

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

public class DeviceApplicationResource extends ICRESTResourceHandler{

	public List<ResourceObject> fetchAll(ICRESTUri uri) throws ICRESTException {
		
		OAuthMetaDataClient client 	= (OAuthMetaDataClient) ThreadLocalObjects.getThreadLocal("client");
		String zid = (String) uri.getResourceIdentifer("device");
		
		try {
			OAuthAppInterface helper = client.getClassImpl();
			JSONArray response = helper.fetchAllApplications(Integer.parseInt(client.getZid()), zid, IAMUtil.getCurrentUser().getZuid());
			// Copies each JSON object into a resource object in array order; an empty array gives
			// an empty list.
			List<ResourceObject> arrayList = new ArrayList<ResourceObject>(response.length());
			for(int i=0; i<response.length(); i++) {
				arrayList.add(new DefaultResourceObject(response.getJSONObject(i)));
			}
			return arrayList;
		}catch(NumberFormatException | IAMException e) {
			throw Util.getICRESTException(e);
		}
	}
	
	@Override
	public WriteResourceObject update(ICRESTUri uri, String identifier, ResourceObject resourceObject) throws ICRESTException {
		
		OAuthMetaDataClient client = (OAuthMetaDataClient) ThreadLocalObjects.getThreadLocal("client");
		String zid = (String) uri.getResourceIdentifer("device");
		
		try {
			OAuthAppInterface helper = client.getClassImpl();
			// The application being changed is the URI's own identifier; only app_status is taken
			// from the body, and null is passed as the final argument.
			helper.modifyApplication(Integer.parseInt(client.getZid()), zid, IAMUtil.getCurrentUser().getZuid(), (String) uri.getResourceIdentifer(), resourceObject.getInt("app_status"), null);
			return new WriteResourceObject(uri);
		}catch(NumberFormatException | IAMException e) {
			throw Util.getICRESTException(e);
		}
	}
	
	@Override
	public boolean delete(ICRESTUri uri, String identifier) throws ICRESTException {
		
		OAuthMetaDataClient client 	= (OAuthMetaDataClient) ThreadLocalObjects.getThreadLocal("client");
		
		try {
			OAuthAppInterface helper = client.getClassImpl();
			helper.deleteApplication(Integer.parseInt(client.getZid()), (String) uri.getResourceIdentifer("device"), IAMUtil.getCurrentUser().getZuid(), identifier);
			// Reports success whenever the helper returns without throwing.
			return true;
		}catch(NumberFormatException | IAMException e) {
			throw Util.getICRESTException(e);
		}
	}
}
