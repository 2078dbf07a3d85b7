/*
 * Extends OAuthToken with a refresh token that the copy and map constructors read from the
 * "REFRESH_TOKEN" entry of the token data, and that the field-based constructor takes from its
 * refresh argument. The no-argument constructor leaves the refresh token null.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.OAuthToken;

import java.util.Map;
import java.util.logging.Logger;

public class OAuthSuperToken extends OAuthToken implements Cloneable{
	
	private static final Logger LOGGER = Logger.getLogger(OAuthSuperToken.class.getName());
	private String refreshToken = null;

	public OAuthSuperToken() {
	
	}

	public OAuthSuperToken(OAuthToken token) {
		super(token.data);
		refreshToken = (String) token.data.get("REFRESH_TOKEN");
	}
	
	public OAuthSuperToken(ZIDType zidtype, String zid, String clientzid, String clientname, String oauthtoken,
			long expiryTime, int clientType, String refresh, long clientCreatedTime) {
		
		super(zidtype,zid,clientzid,clientname,oauthtoken,expiryTime,clientType,refresh,0,clientCreatedTime);		
		refreshToken = refresh;
	}
	

	public OAuthSuperToken(Map<String, Object> map) {
		super(map);
		refreshToken = (String) map.get("REFRESH_TOKEN");
		
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	/**
	 * Relies on OAuthToken.clone, so the refreshToken field is carried over as a shared String
	 * reference.
	 */
	@Override
    public OAuthSuperToken clone(){
        return (OAuthSuperToken)super.clone();
    }
	

}
