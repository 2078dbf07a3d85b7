/*
 * Authorizes install-app management calls by reading the OAuthMetaDataClient stored under "client"
 * in thread-local storage. It then passes the client's numeric zid, the URI's device id, the
 * current user's zuid and an app id to the client's helper, whose checkRequestSanity decides
 * acceptance. Parse, IAM and OAuth failures become ICRESTExceptions.
 */
package com.zoho.accounts.internal.oauth2.oauthapp.authorization;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.oauth2.OAuthAppInterface;
import com.zoho.accounts.internal.oauth2.OAuthMetaDataClient;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.webclient.authorization.IAMResourceAuthorization;
import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ICRESTRepresentation;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.resource.util.ThreadLocalObjects;

public class ManageInstallAppAuthorization extends IAMResourceAuthorization{

	
	@Override
	public void authorize(ICRESTUri restUri, ICRESTConstants.Method method, ICRESTRepresentation rr) throws ICRESTException {
		
		OAuthMetaDataClient oAuthMetaDataClient = (OAuthMetaDataClient)ThreadLocalObjects.getThreadLocal("client");
		try {
			OAuthAppInterface helper = oAuthMetaDataClient.getClassImpl();
			// A client without a helper implementation cannot be checked, so the request is
			// rejected as an invalid identifier.
			if(helper==null) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER);
			}
			ResourceObject resource = rr!=null?rr.getResourceObject(0):null;
			User user = IAMUtil.getCurrentUser();
			String zid = (String)restUri.getResourceIdentifer("device");
			String zuid = user.getZuid();
			// A request body's "app_id" field takes precedence; without a body the app id comes
			// from the "deviceapplication" URI segment.
			String appId = resource!=null?(String)resource.get("app_id"):(String)restUri.getResourceIdentifer("deviceapplication");

			// A non-numeric zid such as "12a" makes parseInt throw NumberFormatException, which is
			// caught below.
			helper.checkRequestSanity(Integer.parseInt(oAuthMetaDataClient.getZid()), zid, zuid, appId);
		} catch (NumberFormatException | IAMException | OAuthException e) {
			throw Util.getICRESTException(e);
		}
	}

	

	

}
