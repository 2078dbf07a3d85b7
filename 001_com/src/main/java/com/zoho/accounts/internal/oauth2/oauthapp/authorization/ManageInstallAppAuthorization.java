/*
 * Authorizes calls that manage an app installed on a device by passing the service, device, user
 * and app identifiers to the service-specific helper for a sanity check. The helper comes from the
 * metadata client stored in the thread, and a missing helper or a non-numeric service ID is
 * reported as a REST error.
 */
package com.zoho.accounts.internal.oauth2.oauthapp.authorization;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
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

public class ManageInstallAppAuthorization extends IAMResourceAuthorization
{

	@Override
	public void authorize(ICRESTUri restUri, ICRESTConstants.Method method, ICRESTRepresentation rr) throws ICRESTException
	{
		OAuthMetaDataClient oAuthMetaDataClient = (OAuthMetaDataClient)ThreadLocalObjects.getThreadLocal("client");
		try 
		{
			OAuthAppInterface helper = oAuthMetaDataClient.getClassImpl();
			// With no helper registered for this service, the request is treated as naming an
			// unknown identifier.
			if(helper == null) throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER);
			
			ResourceObject resource = rr != null ? rr.getResourceObject(0) : null;
			User user = IAMUtil.getCurrentUser();
			String zid = (String)restUri.getResourceIdentifer("device");
			String zuid = user.getZuid();
			// The app ID comes from the body's app_id when a body is sent, else from the
			// deviceapplication URI segment.
			String appId = resource != null ? (String) resource.get("app_id") : (String) restUri.getResourceIdentifer("deviceapplication");
			// The service ZID must parse as an int; a NumberFormatException here is converted by
			// the catch below.
			helper.checkRequestSanity(Integer.parseInt(oAuthMetaDataClient.getZid()), zid, zuid , appId);
		} 
		catch (NumberFormatException | IAMException e) 
		{
			throw Util.getICRESTException(e);
		}
	}

}
