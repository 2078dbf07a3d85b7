/*
 * Registers an application on a device for the client resolved during authorization. It reads that
 * client's metadata from the "client" thread-local, takes the device zid from the URI, and passes
 * the current user, app_id and display_name to the client's implementation class.
 */
package com.zoho.accounts.internal.oauth2.verifyinstall.handlers.manage;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.internal.oauth2.OAuthAppInterface;
import com.zoho.accounts.internal.oauth2.OAuthMetaDataClient;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.util.ThreadLocalObjects;

public class ManageAppDeviceResource extends ICRESTResourceHandler {

	@Override
	public WriteResourceObject create(ICRESTUri uri, ResourceObject resourceObject) throws ICRESTException {
		
		// Depends on the authorizer having stored "client" for this thread; the manageapp check
		// has already rejected clients that have no implementation class.
		OAuthMetaDataClient client	= (OAuthMetaDataClient) ThreadLocalObjects.getThreadLocal("client");
		String zid = (String) uri.getResourceIdentifer();
		
		try {
			OAuthAppInterface helper = client.getClassImpl();
			// The client's zid is parsed as an integer org type; a NumberFormatException is
			// converted to a REST exception, like IAM errors.
			helper.registerApplication(Integer.parseInt(client.getZid()), zid, IAMUtil.getCurrentUser().getZuid(), (String) resourceObject.get("app_id"), (String)resourceObject.get("display_name"));
			return new WriteResourceObject(uri);
		}catch(NumberFormatException | IAMException e) {
			throw Util.getICRESTException(e);
		}
	}
}
