/*
 * Lists, updates and deletes the applications linked to one device, for the REST layer. Each
 * method reads the OAuthMetaDataClient stored under the thread-local key "client" and the device
 * id from the "device" URI segment. It parses the client's zid as an int and passes the current
 * user's zuid to the client's helper, but only when that helper implements
 * OAuthDeviceAppInterface. Otherwise it logs at SEVERE and throws IAMException Z101.
 * NumberFormatException and IAMException are turned into ICRESTException through
 * Util.getICRESTException.
 */
package com.zoho.accounts.internal.oauth2.oauthapp.handlers.manage.device;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.internal.oauth2.OAuthAppInterface;
import com.zoho.accounts.internal.oauth2.OAuthDeviceAppInterface;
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
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;

/**
 * This class helps in fetching, updating and deleting applications against a device id
 */
public class DeviceApplicationResource extends ICRESTResourceHandler {

	public static final Logger LOGGER = Logger.getLogger(DeviceApplicationResource.class.getName());

	@Override
	public List<ResourceObject> fetchAll(ICRESTUri uri) throws ICRESTException {

		// If nothing is stored under "client", the getClassImpl call below throws a
		// NullPointerException, which the catch clause does not handle.
		OAuthMetaDataClient client = (OAuthMetaDataClient) ThreadLocalObjects.getThreadLocal("client");
		String zid = (String) uri.getResourceIdentifer("device");
		try {
			OAuthAppInterface helper = client.getClassImpl();
			if (helper instanceof OAuthDeviceAppInterface) {
				// A non-numeric client zid such as "abc" makes parseInt throw
				// NumberFormatException, which is reported as an ICRESTException.
				JSONArray response = ((OAuthDeviceAppInterface) helper).fetchAllApplications(Integer.parseInt(client.getZid()), zid, IAMUtil.getCurrentUser().getZuid());
				// The list is sized to the array length, and each JSON object in the array becomes
				// one DefaultResourceObject, in the same order.
				List<ResourceObject> arrayList = new ArrayList<ResourceObject>(response.length());

				for (int i = 0; i < response.length(); i++) {
					arrayList.add(new DefaultResourceObject(response.getJSONObject(i)));
				}

				return arrayList;
			} else {
			    LOGGER.log(Level.SEVERE, "OAuthDeviceAppInterface is not implemented for this client");
				throw new IAMException(IAMException.IAMErrorCode.Z101);
			}

		} catch (NumberFormatException |IAMException e) {
			throw Util.getICRESTException(e);
		}
	}

	@Override
	public WriteResourceObject update(ICRESTUri uri, String identifier, ResourceObject resourceObject) throws ICRESTException {
		OAuthMetaDataClient client = (OAuthMetaDataClient) ThreadLocalObjects.getThreadLocal("client");
		String zid = (String) uri.getResourceIdentifer("device");
		try {
			OAuthAppInterface helper = client.getClassImpl();
			// The application id comes from the URI's own identifier, while app_status is read
			// from the body as an int and display_name as a string.
			if (helper instanceof OAuthDeviceAppInterface) {
				((OAuthDeviceAppInterface) helper).modifyApplication(Integer.parseInt(client.getZid()), zid, IAMUtil.getCurrentUser().getZuid(), (String) uri.getResourceIdentifer(), resourceObject.getInt("app_status"), (String) resourceObject.get("display_name"));
				// The write result only echoes the request URI and carries no body.
				return new WriteResourceObject(uri);
			} else {
                LOGGER.log(Level.SEVERE, "OAuthDeviceAppInterface is not implemented for this client");
				throw new IAMException(IAMException.IAMErrorCode.Z101);
			}
		} catch (NumberFormatException |IAMException e) {
			throw Util.getICRESTException(e);
		}
	}

	@Override
	public boolean delete(ICRESTUri uri, String identifier) throws ICRESTException {
		OAuthMetaDataClient client = (OAuthMetaDataClient) ThreadLocalObjects.getThreadLocal("client");

		try {
			OAuthAppInterface helper = client.getClassImpl();
			// Here the application id is the identifier argument, passed together with the device
			// segment and the caller's zuid.
			if (helper instanceof OAuthDeviceAppInterface) {
				((OAuthDeviceAppInterface) helper).deleteApplication(Integer.parseInt(client.getZid()), (String) uri.getResourceIdentifer("device"), IAMUtil.getCurrentUser().getZuid(), identifier);
			} else {
                LOGGER.log(Level.SEVERE, "OAuthDeviceAppInterface is not implemented for this client");
				throw new IAMException(IAMException.IAMErrorCode.Z101);
			}
		} catch (NumberFormatException |IAMException e) {
			throw Util.getICRESTException(e);
		}
		// True is returned whenever no exception was raised, so failures reach the caller only as
		// ICRESTException.
		return true;
	}
}
