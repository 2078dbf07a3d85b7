/*
 * Introspection handler whose subject and additional-info hooks return at once without touching
 * the ResponseBuilder, for both access and refresh tokens. Through this handler, only the
 * inherited setScopes adds anything to the response.
 */
package com.zoho.accounts.internal.oauth2;

import com.adventnet.iam.IAMException;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken;
import com.zoho.resource.ResourceException;

public class MobileBasedIntrospectionResponseHandler extends IntrospectionResponseHandler {

	@Override
	public void setSubject(ResponseBuilder responseBuilder, OAuthAccessToken accessToken) throws IAMException {
		return;
	}
	
	@Override
	public void setSubject(ResponseBuilder responseBuilder, OAuthRefreshToken refreshToken) throws IAMException {
		return;
	}

	@Override
	public void setAdditionalInfo(ResponseBuilder responseBuilder, OAuthAccessToken accessToken, OAuthClient client) throws ResourceException {
		return;
	}

	@Override
	public void setAdditionalInfo(ResponseBuilder responseBuilder, OAuthRefreshToken refreshToken, OAuthClient client) throws ResourceException {
		return;
	}

}
